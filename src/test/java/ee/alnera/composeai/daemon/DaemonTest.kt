package ee.alnera.composeai.daemon

import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.toArgb
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.imageio.ImageIO
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The daemon's jobs, through [main] as the program runs them. */
class DaemonTest {
  /** Runs [main] over [lines] on swapped standard input and output; its answers, parsed. */
  private fun daemon(vararg lines: String): List<JsonObject> {
    val out = ByteArrayOutputStream()
    val (stdin, stdout) = System.`in` to System.out
    System.setIn(lines.joinToString("\n").byteInputStream())
    System.setOut(PrintStream(out, true))
    try {
      main(arrayOf(createTempDirectory().toString()))
    } finally {
      System.setIn(stdin)
      System.setOut(stdout)
    }
    return out.toString().lines().filter { it.isNotBlank() }.map { Json.parseToJsonElement(it).jsonObject }
  }

  /** A request line for the sample [function], [params] and [fields] added. */
  private fun request(function: String, params: String = "", fields: String = "") =
    """{"previewClass":"ee.alnera.composeai.samples.SamplesKt","function":"$function","params":""" +
      """{"widthPx":200,"heightPx":300,"density":1,"showBackground":false,"backgroundColor":0,""" +
      """"outputBaseName":"$function.png"$params}$fields}"""

  /** The PNG that [response] names. */
  private fun png(response: JsonObject) = ImageIO.read(File(response.getValue("output").jsonPrimitive.content))

  /** A request renders its PNG and trees; a failed line answers an error and the loop goes on. */
  @Test
  fun rendersAndGoesOnAfterAFailedLine() {
    val (rendered, failed, next) = daemon(request("Greeting"), request("Missing"), request("Greeting"))
    assertEquals(200 to 300, png(rendered).run { width to height })
    assertContains("${rendered["semantics"]}", """"testTag":"greeting"""")
    assertContains("${rendered["composables"]}", """"name":"Button"""")
    assertContains("${failed["error"]}", "Missing")
    assertTrue("output" in next)
  }

  /** The theme is the picked wrapper's: spec, spec after a theme provider that fails, annotation. */
  @Test
  fun themeComesFromThePickedWrapper() {
    val dark = "#%08X".format(darkColorScheme().background.toArgb())
    val spec = ""","wrapperClassName":"ee.alnera.composeai.samples.DarkWrapper""""
    val themes =
      daemon(
          request("Greeting"),
          request("Greeting", spec),
          request("Greeting", spec, ""","themeProvider":"no.such.Theme""""),
          request("WrappedGreeting"),
        )
        .map { "${it["theme"]}" }
    assertFalse(dark in themes[0])
    themes.drop(1).forEach { assertContains(it, dark) }
  }

  /** A wrapped axis gives the PNG the content's size, smaller than the requested one. */
  @Test
  fun wrappedAxesTakeTheContentSize() {
    val response = daemon(request("Greeting", ""","wrapWidth":true,"wrapHeight":true""")).single()
    val root = response.getValue("semantics").jsonObject.getValue("boundsInRoot").jsonObject
    val content = listOf("right", "bottom").map { root.getValue(it).jsonPrimitive.content.toInt() }
    assertEquals(content[0] to content[1], png(response).run { width to height })
    assertTrue(content[0] < 200 && content[1] < 300)
  }
}
