/*
 * Draws one row of the history list and, under the last row, a paging footer chosen from the
 * history load state. Rows are HistoryRow composables that also receive the cover view model,
 * while the row tap and all paging go through historyViewModel. A tap stores the entry as
 * selectedMusic and opens the action menu. When the final row is composed with nothing loading, no
 * error and more pages left, the next page is requested directly, so reaching the end of the list
 * loads more.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryUiState
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

internal class HistoryListItem(
    private val floatViewModel: FloatViewModel,
    private val historyViewModel: HistoryViewModel,
    private val coverViewModel: CoverViewModel,
    private val userSystemViewModel: UserSystemViewModel,
    private val list: List<MusicHistoryBean>,
    private val currentItem: MusicItem,
    private val uiState: State<HistoryUiState>
) {

    @Composable
    internal fun LazyItemScope.RenderItem(index: Int) {
        val data = list[index]
        // Only the final index gets a footer. index must be within 0 until list.size.
        val isLastItem = index == list.size - 1

        HistoryRow(
            data,
            currentItem,
            floatViewModel,
            historyViewModel,
            coverViewModel,
            userSystemViewModel,
        ) {
            onItemClick(historyViewModel, data)
        }

        if (isLastItem) {
            // Loading is checked before error, and error before end of data, so a spinner wins
            // over a retry button.
            if (uiState.value.loadState.isLoading) {
                LoadingFooter()
            } else if (uiState.value.loadState.isLoadError) {
                LoadMoreButton {
                    loadMore(historyViewModel, uiState)
                }
            } else if (!uiState.value.loadState.canLoadMore) {
                NoMoreSongsText()
                Spacer(modifier = Modifier.height(50.dp))
            } else {
                // 加载下一页数据
                val nextPage = uiState.value.pageNum + 1
                // With pageNum 4 this requests page 5.
                historyViewModel.loadPage(nextPage)
            }
        }
    }

    /**
     * The tapped entry and the menu flag are set in one state update, so the action menu
     * opens with this entry already selected.
     */
    private fun onItemClick(viewModel: HistoryViewModel, data: MusicHistoryBean) {
        viewModel.updateState {
            it.copy(
                selectedMusic = data,
                showActionMenu = true
            )
        }
    }

    private fun loadMore(viewModel: HistoryViewModel, uiState: State<HistoryUiState>) {
        // Retry requests pageNum unchanged, unlike the automatic path's pageNum + 1, so with
        // pageNum 4 it asks for page 4 again.
        viewModel.loadPage(uiState.value.pageNum)
    }
}
