package ee.alnera.composeai.daemon

import java.io.File

/** Resolves the fonts that a Figma-fidelity export embeds. */
interface FigmaFontResolver

/**
 * A [FigmaFontResolver] over Google Fonts' WOFF2 files.
 *
 * @param cacheRoot where downloaded fonts are kept; null for the default place
 * @param offline when true, only fonts already in the cache are used
 */
class GoogleFontsWoff2Resolver(val cacheRoot: File?, val offline: Boolean) : FigmaFontResolver
