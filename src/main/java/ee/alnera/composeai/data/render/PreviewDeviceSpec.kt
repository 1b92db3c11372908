package ee.alnera.composeai.data.render

/** The extractor's view of a preview device: size in dp, density and round screen. */
data class PreviewDeviceSpec(
  val widthDp: Int,
  val heightDp: Int,
  val density: Float,
  val isRound: Boolean,
)
