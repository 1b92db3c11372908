package ee.alnera.composeai.daemon.devices

/** Device geometry known to the daemon. */
object DeviceDimensions {
  /** A device's size in dp, its density and whether its screen is round. */
  data class DeviceSpec(
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
    val isRound: Boolean,
  )
}
