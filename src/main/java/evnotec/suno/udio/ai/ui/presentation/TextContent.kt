/*
 * Composable that draws a Material 3 Text with only the given string, color and font size set.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

@Composable
fun TextContent(text: String, color: Color, fontSize: TextUnit) {
    Text(
        text = text,
        color = color,
        fontSize = fontSize,
    )
}
