/*
 * Renders a list entry of the given height with an image, a title and a button from string
 * resources. Pressing the button logs an analytics click and switches the main screen to the
 * create tab through the history view model's homeViewModel.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.utils.AnalyticsLogger

internal class CreateButtonItem(
    private val itemHeight: MutableState<Dp>,
    private val viewModel: HistoryViewModel,
) {
    @Composable
    internal fun LazyItemScope.CreateButton() {
        // itemHeight is read as state, so this box resizes when the shared height changes.
        Box(modifier = Modifier.height(itemHeight.value)) {
            // The click is logged before the tab switch, so it is recorded even if navigate
            // throws.
            MessageWithButton(
                image = R.drawable.history_create_image,
                title = stringResource(R.string.history_create_title),
                buttonText = stringResource(R.string.history_create_button),
                onClick = {
                    AnalyticsLogger.logButtonClick("go_create_button")
                    //切换到create界面
                    viewModel.homeViewModel.navigate(MainTab.CREATE)
                })
        }
    }
}
