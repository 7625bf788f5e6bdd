/*
 * Renders a list entry holding a create button whose height follows the shared itemHeight state. A
 * press logs an analytics click and then starts the cover flow with the history, cover and float
 * view models given at construction, plus a null fourth argument.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

internal class CoverButtonItem(
    private val itemHeight: MutableState<Dp>,
    private val historyViewModel: HistoryViewModel,
    private val coverViewModel: CoverViewModel,
    private val floatViewModel: FloatViewModel,
) {

    @Composable
    internal fun LazyItemScope.CoverCreateButton() {
        // Reading itemHeight.value inside composition makes this box recompose with the new height
        // whenever the shared state changes.
        Box(modifier = Modifier.height(itemHeight.value)) {
            CreateButton {
                onCoverGenerate(
                    historyViewModel = historyViewModel,
                    coverViewModel = coverViewModel,
                    floatViewModel = floatViewModel,
                )
            }
        }
    }

    private fun onCoverGenerate(
        historyViewModel: HistoryViewModel,
        coverViewModel: CoverViewModel,
        floatViewModel: FloatViewModel,
    ) {
        // Logging comes first, so the click is recorded before startCoverFlow runs.
        AnalyticsLogger.logButtonClick("history_covertab_cenerate")
        startCoverFlow(
            historyViewModel = historyViewModel,
            coverViewModel = coverViewModel,
            floatViewModel = floatViewModel,
            null,
        )
    }
}
