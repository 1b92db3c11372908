package ee.alnera.composeai.data.theme

import kotlinx.serialization.Serializable

/**
 * The Material theme in force for a render, each entry by its property name: every colour role as
 * `#AARRGGBB`, every text style's size, line height and weight, and every shape, as text.
 */
@Serializable
data class ThemePayload(
  val colors: Map<String, String>,
  val typography: Map<String, String>,
  val shapes: Map<String, String>,
)
