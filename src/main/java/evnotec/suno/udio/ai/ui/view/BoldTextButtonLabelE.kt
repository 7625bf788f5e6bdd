/*
 * Shows one bold, centered 16 sp text label in a row, using the text and color of each call.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

class BoldTextButtonLabelE {
    /**
     * The RowScope receiver means callers must invoke it within a Row's content.
     */
    @Composable
    fun RowScope.Content(text: String, color: Color) {
        Text(
            text = text,
            color = color,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
