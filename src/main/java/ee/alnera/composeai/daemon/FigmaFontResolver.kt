package ee.alnera.composeai.daemon

import java.io.File

/** Resolves the fonts that a Figma-fidelity export embeds. */
interface FigmaFontResolver

/** Google Fonts' WOFF2 files, cached under [cacheRoot] (null: the default), [offline] or not. */
class GoogleFontsWoff2Resolver(val cacheRoot: File?, val offline: Boolean) : FigmaFontResolver
