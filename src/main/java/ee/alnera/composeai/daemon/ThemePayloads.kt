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
internal fun themePayloadFromMaterialTheme(
  colorScheme: ColorScheme,
  typography: Typography,
  shapes: Shapes,
) =
  ThemePayload(
    colors =
      properties(colorScheme, Long::class.javaPrimitiveType!!) {
        "#%08X".format(Color((it as Long).toULong()).toArgb())
      },
    typography =
      properties(typography, TextStyle::class.java) {
        with(it as TextStyle) { "$fontSize / $lineHeight / ${fontWeight?.weight}" }
      },
    shapes = properties(shapes, CornerBasedShape::class.java) { "$it" },
  )

/**
 * Every public getter of [owner] that returns [type], by its property name (the getter's name
 * without `get` and an inline-class value's mangling suffix), its value as [text].
 */
private fun properties(owner: Any, type: Class<*>, text: (Any) -> String) =
  owner.javaClass.methods
    .filter { it.parameterCount == 0 && it.name.startsWith("get") && it.returnType == type }
    .associate {
      it.name.removePrefix("get").substringBefore('-').replaceFirstChar(Char::lowercaseChar) to
        text(it.invoke(owner))
    }
    .toSortedMap()
