package ee.alnera.composeai.daemon

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import ee.alnera.composeai.data.theme.ThemePayload

/** Builds the [ThemePayload] of every colour role, text style and shape of a Material theme. */
internal fun themePayloadFromMaterialTheme(colorScheme: ColorScheme, typography: Typography, shapes: Shapes) =
  ThemePayload(properties(colorScheme), properties(typography), properties(shapes))

/**
 * [owner]'s colours (unboxed to long), text styles and shapes as text, each by its property name:
 * its getter's name without `get` and an inline-class value's mangling suffix.
 */
private fun properties(owner: Any) =
  owner.javaClass.methods
    .filter { it.parameterCount == 0 && it.name.startsWith("get") }
    .mapNotNull { getter ->
      val text =
        when (val value = getter.invoke(owner)) {
          is Long -> "#%08X".format(Color(value.toULong()).toArgb())
          is TextStyle -> with(value) { "$fontSize / $lineHeight / ${fontWeight?.weight}" }
          is CornerBasedShape -> "$value"
          else -> return@mapNotNull null
        }
      // A getter named `getPrimary-suffix` gives `primary`: `get` is dropped, the mangling after
      // `-` is cut, and the first letter is lowercased. The sorted map orders keys by name, not by
      // reflection order.
      getter.name.drop(3).substringBefore('-').replaceFirstChar(Char::lowercaseChar) to text
    }
    .toMap(sortedMapOf())
