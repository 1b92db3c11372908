package ee.alnera.composeai.daemon

/**
 * Geometry + render options for one render.
 *
 * @param widthPx final render width
 * @param heightPx final render height
 * @param density render density
 * @param showBackground `params.showBackground`
 * @param backgroundColor `params.backgroundColor` (ARGB; 0 = transparent)
 * @param device `params.device` raw spec ID (null when params.device null)
 * @param showSystemUi `params.showSystemUi` (defaults to false)
 * @param uiMode `params.uiMode` (Configuration.UI_MODE_TYPE_* mask; 0 = Normal)
 * @param outputBaseName leaf filename used for the rendered output.
 * @param wrapperClassName source wrapper FQN, null when there is none.
 * @param kind family kind reported back to consumers; null when not known.
 * @param assetPath asset path for the render output, null when not set.
 * @param wrapWidth per-axis: the preview's declared width was WRAP_CONTENT.
 * @param wrapHeight per-axis: the preview's declared height was WRAP_CONTENT.
 */
@kotlinx.serialization.Serializable
internal data class ResolvedRenderParams(
    val widthPx: Int,
    val heightPx: Int,
    val density: Float,
    val showBackground: Boolean,
    val backgroundColor: Long,
    val device: String?,
    val showSystemUi: Boolean = false,
    val uiMode: Int = 0,
    val outputBaseName: String,
    val wrapperClassName: String? = null,
    val kind: String? = null,
    val assetPath: String? = null,
    val wrapWidth: Boolean = false,
    val wrapHeight: Boolean = false,
)
