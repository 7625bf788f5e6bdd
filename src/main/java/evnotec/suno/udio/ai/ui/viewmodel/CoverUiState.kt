/*
 * Holds a cover screen's loading and paging flags, tab and item selection, dialog visibility, song
 * and template lists and scroll positions in one immutable value, which is changed by making
 * copies.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import evnotec.suno.udio.ai.bean.CoverTemplateBean
import evnotec.suno.udio.ai.bean.CoverTemplateTabBean
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean

/**
 * Both index fields default to -1, which lies outside any list's range. Each scroll state is
 * created once per constructor call, so copy() carries the same state objects forward unless a new
 * one is passed.
 */
data class CoverUiState(
    val isLoading: Boolean = false,
    val needRefresh: Boolean = true,
    val pageNum: Int = 1,
    val loadState: LoadState = LoadState(),
    val curTabIndex: Int = 0,
    val curItemIndex: Int = -1,
    val customTabIndex: Int = -1,
    val showDeleteDialog: Boolean = false,
    val showPickSongDialog: Boolean = false,
    val historyList: List<MusicHistoryBean> = arrayListOf(),
    val scrollState: LazyListState = LazyListState(),
    val coverFinishList: List<MusicHistoryBean>? = null,
    val musicHistoryBean: MusicHistoryBean? = null,
    val horizontalScrollState: LazyListState = LazyListState(),
    val uploadScrollState: LazyListState = LazyListState(),
    val verticalScrollState: LazyGridState = LazyGridState(),
    val templateTabs: List<CoverTemplateTabBean> = arrayListOf(),
    val templateList: List<CoverTemplateBean> = arrayListOf(),
    val customTemplateList: List<CoverTemplateBean> = arrayListOf(),
)
