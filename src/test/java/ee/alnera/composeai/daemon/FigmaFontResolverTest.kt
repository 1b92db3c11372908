package ee.alnera.composeai.daemon

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull

/** The `-D` rule of [figmaFontResolver]. */
class FigmaFontResolverTest {
  /** Sets [props] (null clears one). */
  private fun set(props: List<Pair<String, String?>>) =
    props.forEach { (key, value) ->
      if (value == null) System.clearProperty(key) else System.setProperty(key, value)
    }

  /** [figmaFontResolver] with [props] set, the old values put back after. */
  private fun resolve(vararg props: Pair<String, String?>): FigmaFontResolver? {
    val old = props.map { it.first to System.getProperty(it.first) }
    set(props.asList())
    try {
      return figmaFontResolver()
    } finally {
      set(old)
    }
  }

  /** Embedding off gives no resolver unless fidelity is on; else the font settings are carried. */
  @Test
  fun resolverFollowsTheProperties() {
    val off = "composeai.svg.embedFonts" to "FALSE"
    assertNull(resolve(off, "composeai.figma.fidelity" to null))
    assertNotNull(resolve(off, "composeai.figma.fidelity" to "true"))
    val resolver =
      resolve(
        "composeai.svg.embedFonts" to null,
        "composeai.fonts.cacheDir" to "/tmp/fonts",
        "composeai.fonts.offline" to "True",
      )
    assertIs<GoogleFontsWoff2Resolver>(resolver)
    assertEquals(File("/tmp/fonts"), resolver.cacheRoot)
    assertEquals(true, resolver.offline)
  }
}
