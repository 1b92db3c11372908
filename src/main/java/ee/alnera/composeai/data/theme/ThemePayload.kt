package ee.alnera.composeai.data.theme

import kotlinx.serialization.Serializable

/**
 * The Material theme in force for a render.
 *
 * @param colors every colour role by its property name, as `#AARRGGBB`
 * @param typography every text style by its property name
 * @param shapes every shape by its property name, as text
 */
@Serializable
data class ThemePayload(
  val colors: Map<String, String>,
  val typography: Map<String, TextStylePayload>,
  val shapes: Map<String, String>,
)

/** One text style's size, line height and weight, as text. */
@Serializable
data class TextStylePayload(val fontSize: String, val lineHeight: String, val fontWeight: String?)
