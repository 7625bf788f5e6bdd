/*
 * Builds the menu items of the engine dropdown: one clickable entry per engine, with a thin
 * divider between entries. Picking an entry writes that engine's type into the create state held
 * by the view model and closes the popup in the same update.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evnotec.suno.udio.ai.bean.EngineBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel

class EngineDropdownContent(
    private val engines: List<EngineBean>,
    private val viewModel: HomeViewModel
) {
    @Composable
    fun ColumnScope.Content() {
        // List order sets item order, and an empty list renders nothing.
        engines.forEachIndexed { index, bean ->
            DropdownMenuItem(
                text = { EngineItemContent(bean).Content() },
                onClick = {
                    viewModel.updateCreateState {
                        it.copy(engineType = bean.type, isExpandEnginePopup = false)
                    }
                },
                contentPadding = PaddingValues(8.dp)
            )
            // No divider follows the last item, so three engines give two dividers.
            if (index != engines.lastIndex) {
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .padding(horizontal = 8.dp)
                        .background(AppColors.ColorSwatch17)
                )
            }
        }
    }
}
