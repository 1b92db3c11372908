package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.RenderRequest
import ee.alnera.composeai.daemon.protocol.RenderResponse
import ee.alnera.composeai.daemon.protocol.SemanticsInputTarget as Target
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.imageio.ImageIO
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/** The daemon's jobs, through [main] as the program runs them. */
class DaemonTest {
  /** [main]'s answers to [requests], sent as lines through swapped standard input and output. */
  private fun daemon(vararg requests: RenderRequest): List<RenderResponse> {
    val out = ByteArrayOutputStream()
    // The streams are restored in finally, so a failing main still leaves the real ones to later
    // tests.
    val (stdin, stdout) = System.`in` to System.out
    System.setIn(requests.joinToString("\n") { json.encodeToString(it) }.byteInputStream())
    System.setOut(PrintStream(out, true))
    try {
      // main returns once standard input ends, after answering every line; its PNGs go to a fresh
      // temporary directory.
      main(arrayOf(createTempDirectory().toString()))
    } finally {
      System.setIn(stdin)
      System.setOut(stdout)
    }
    // Every answer ends with a newline, so the last split line is empty and is dropped.
    return out.toString().lines().dropLast(1).map { json.decodeFromString(it) }
  }

  /** A 200 x 300 request for the sample [function]. */
  private fun request(
    function: String,
    wrapper: String? = null,
    wrap: Boolean = false,
    themeProvider: String? = null,
    target: Target? = null,
  ) =
    RenderRequest(
      "ee.alnera.composeai.samples.SamplesKt",
      function,
      ResolvedRenderParams(200, 300, 1f, false, 0, null, false, 0, "$function.png", wrapper, wrapWidth = wrap, wrapHeight = wrap),
      themeProvider,
      target,
    )

  /** The size of [answer]'s PNG. */
  private fun size(answer: RenderResponse) = ImageIO.read(File(answer.output!!)).run { width to height }

  /** A request renders its PNG and trees; a failed line answers an error and the loop goes on. */
  @Test
  fun rendersAndGoesOnAfterAFailedLine() {
    val (rendered, failed, next) = daemon(request("Greeting"), request("Missing"), request("Greeting"))
    assertEquals(200 to 300, size(rendered))
    assertEquals("greeting", rendered.semantics!!.children[0].testTag)
    assertContains("${rendered.composables}", "name=Button")
    // No target was asked for, so neither target nor unresolved is set.
    assertEquals(null, rendered.target ?: rendered.unresolved)
    assertContains(failed.error!!, "Missing")
    // A failed line in between leaves the next render of the same request at the same output path.
    assertEquals(rendered.output, next.output)
  }

  /** The theme is the picked wrapper's: spec, spec after a theme provider that fails, annotation. */
  @Test
  fun themeComesFromThePickedWrapper() {
    val dark = "ee.alnera.composeai.samples.DarkWrapper"
    val (bare, spec, fallback, annotated) =
      daemon(
          request("Greeting"),
          request("Greeting", dark),
          request("Greeting", dark, themeProvider = "no.Theme"),
          request("WrappedGreeting"),
        )
        .map { it.theme!!.colors["background"] }
    assertNotEquals(bare, spec)
    // A theme provider that fails leaves the spec's wrapper theme, and the annotation picks the
    // same wrapper.
    assertEquals(listOf(spec, spec), listOf(fallback, annotated))
  }

  /** Wrapped axes give the PNG the content's size, smaller than the requested one. */
  @Test
  fun wrappedAxesTakeTheContentSize() {
    val (width, height) = size(daemon(request("Greeting", wrap = true)).single())
    // The size must be below 200 x 300 yet not empty.
    assertTrue(width in 1..199 && height in 1..299)
  }

  /** A target resolves to its node, a ref before a tag; else the answer says why. */
  @Test
  fun targetResolvesOrSaysWhyNot() {
    val (tag, ref, text, missing, blank) =
      listOf(Target(testTag = "ok"), Target("0.0", "ok"), Target(text = "OK"), Target(testTag = "no"), Target(" ", ""))
        .let { targets -> daemon(*targets.map { request("Greeting", target = it) }.toTypedArray()) }
    assertEquals(tag.semantics!!.children[1].boundsInRoot, tag.target!!.bounds)
    // Ref `0.0` wins over tag `ok`, so the node found is the greeting text.
    assertEquals("greeting", ref.target!!.testTag)
    // Both buttons show OK, so the role-less text target matches two nodes.
    assertEquals("AMBIGUOUS" to 2, text.unresolved!!.run { code.name to matchCount })
    val notFound = missing.unresolved!!
    assertEquals("NOT_FOUND" to 0, notFound.code.name to notFound.matchCount)
    assertTrue(notFound.candidates.map { it.testTag }.containsAll(listOf("greeting", "ok")))
    // A blank ref with an empty tag counts as no target.
    assertEquals("EMPTY_TARGET", blank.unresolved!!.code.name)
  }
}
