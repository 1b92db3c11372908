package ee.alnera.composeai.daemon

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull

/** The `-D` rule of [figmaFontResolver]. */
class FigmaFontResolverTest {
  /** Runs [block] with [props] set (null clears one), then puts the old values back. */
  private fun <T> withProperties(vararg props: Pair<String, String?>, block: () -> T): T {
    val old = props.map { (key, _) -> key to System.getProperty(key) }
    fun apply(values: List<Pair<String, String?>>) =
      values.forEach { (key, value) ->
        if (value == null) System.clearProperty(key) else System.setProperty(key, value)
      }
    apply(props.toList())
    try {
      return block()
    } finally {
      apply(old)
    }
  }

  /** Embedding off gives no resolver unless fidelity is on; else the font settings are carried. */
  @Test
  fun resolverFollowsTheProperties() {
    val off = "composeai.svg.embedFonts" to "FALSE"
    assertNull(withProperties(off, "composeai.figma.fidelity" to null) { figmaFontResolver() })
    assertNotNull(withProperties(off, "composeai.figma.fidelity" to "true") { figmaFontResolver() })
    val resolver =
      withProperties(
        "composeai.svg.embedFonts" to null,
        "composeai.fonts.cacheDir" to "/tmp/fonts",
        "composeai.fonts.offline" to "True",
      ) {
        figmaFontResolver()
      }
    assertIs<GoogleFontsWoff2Resolver>(resolver)
    assertEquals(File("/tmp/fonts"), resolver.cacheRoot)
    assertEquals(true, resolver.offline)
  }
}
