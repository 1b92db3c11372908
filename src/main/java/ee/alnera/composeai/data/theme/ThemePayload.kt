package ee.alnera.composeai.data.theme

import kotlinx.serialization.Serializable

/** A Material theme's colours (`#AARRGGBB`), text styles and shapes as text, by property name. */
@Serializable
data class ThemePayload(
  val colors: Map<String, String>,
  val typography: Map<String, String>,
  val shapes: Map<String, String>,
)
