/*
 * Shows one engine entry as two stacked, left-aligned lines: the bean's name in white at 12 sp,
 * and its desc below in a muted swatch color at 10 sp.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.bean.EngineBean
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * EngineDropdownContent creates a new instance per item each time the item text is composed.
 */
class EngineItemContent(private val bean: EngineBean) {
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = bean.name,
                color = Color.White,
                fontSize = 12.sp
            )
            Text(
                text = bean.desc,
                color = AppColors.ColorSwatch42,
                fontSize = 10.sp
            )
        }
    }
}
