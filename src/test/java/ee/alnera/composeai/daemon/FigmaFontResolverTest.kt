/*
 * Checks figmaFontResolver against four composeai.* system properties: each case sets or clears
 * them, calls the resolver and checks its result, and the saved values are put back even if an
 * assertion fails.
 */
package ee.alnera.composeai.daemon

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull

/** The `-D` rule of [figmaFontResolver]. */
class FigmaFontResolverTest {
  /** Embedding off gives no resolver unless fidelity is on; else the font settings are carried. */
  @Test
  fun resolverFollowsTheProperties() {
    val keys = listOf("svg.embedFonts", "figma.fidelity", "fonts.cacheDir", "fonts.offline")
    // Saved so the finally block can restore them; null means the property was unset.
    val old = keys.map { System.getProperty("composeai.$it") }
    fun resolve(vararg values: String?): FigmaFontResolver? {
      // Values pair with keys by position, so each call passes four of them in this order.
      keys.zip(values) { key, value ->
        if (value == null) System.clearProperty("composeai.$key")
        else System.setProperty("composeai.$key", value)
      }
      return figmaFontResolver()
    }
    try {
      assertNull(resolve("FALSE", null, null, null))
      assertNotNull(resolve("false", "true", null, null))
      val resolver = assertIs<GoogleFontsWoff2Resolver>(resolve(null, null, "/tmp/fonts", "True"))
      assertEquals(File("/tmp/fonts") to true, resolver.cacheRoot to resolver.offline)
    } finally {
      // Going through resolve clears any property that was unset before.
      resolve(*old.toTypedArray())
    }
  }
}
