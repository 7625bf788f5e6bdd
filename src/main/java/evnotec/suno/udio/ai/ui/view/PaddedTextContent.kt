/*
 * Shows 16 sp text in a muted swatch color, pushed down by 16 dp of top padding to space it from
 * whatever sits above.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ui.theme.AppColors

class PaddedTextContent {
    @Composable
    fun Content(text: String) {
        Text(
            text = text,
            modifier = Modifier.padding(top = 16.dp),
            color = AppColors.ColorSwatch42,
            fontSize = 16.sp
        )
    }
}
