/*
 * Draws one row of the cover list and, under the last row, a paging footer chosen from the cover
 * load state. Each row is a HistoryItem bound to one MusicHistoryBean, and tapping it selects that
 * entry in the history view model and opens its action menu. When the last row is composed and
 * more pages can be loaded, the next page is requested straight from composition, so scrolling to
 * the end drives paging.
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
import evnotec.suno.udio.ai.ui.viewmodel.CoverUiState
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

/**
 * 列表中的单个卡片项。
 */
internal class CoverListItem(
    private val floatViewModel: FloatViewModel,
    private val historyViewModel: HistoryViewModel,
    private val userSystemViewModel: UserSystemViewModel,
    private val coverViewModel: CoverViewModel,
    private val list: List<MusicHistoryBean>, // 数据列表
    private val currentItem: MusicItem,
    private val uiState: State<CoverUiState>
) {

    /**
     * Rows are drawn with historyViewModel, but paging goes through coverViewModel, which
     * holds the cover list's page state.
     */
    @Composable
    internal fun LazyItemScope.RenderItem(index: Int) {
        // index must lie in 0 until list.size, because the list is indexed without a bounds check.
        val data = list[index]
        val isLastItem = index == list.size - 1

        HistoryItem(
            data,
            currentItem,
            floatViewModel,
            historyViewModel,
            userSystemViewModel,
        ) {
            onItemClick(historyViewModel, data)
        }

        if (isLastItem) {
            // Checks run in order. An in-flight load shows a spinner even if the error flag is
            // also set, an error shows a retry button, and only then is the end-of-list text
            // considered.
            if (uiState.value.loadState.isLoading) {
                LoadingFooter()
            } else if (uiState.value.loadState.isLoadError) {
                LoadMoreButton { loadMore(coverViewModel, uiState) }
            } else if (!uiState.value.loadState.canLoadMore) {
                NoMoreSongsText()
                Spacer(modifier = Modifier.height(50.dp))
            } else {
                // 加载下一页数据
                val nextPage = uiState.value.pageNum + 1
                // With pageNum 2 this asks for page 3. The request is made during composition, not
                // from a click.
                coverViewModel.loadPage(nextPage)
            }
        }
    }

    private fun onItemClick(viewModel: HistoryViewModel, data: MusicHistoryBean) {
        viewModel.updateState {
            it.copy(
                selectedMusic = data,
                showActionMenu = true
            )
        }
    }

    private fun loadMore(viewModel: CoverViewModel, uiState: State<CoverUiState>) {
        // Retry asks again for pageNum itself rather than pageNum + 1, so with pageNum 2 a retry
        // requests page 2.
        viewModel.loadPage(uiState.value.pageNum)
    }
}
