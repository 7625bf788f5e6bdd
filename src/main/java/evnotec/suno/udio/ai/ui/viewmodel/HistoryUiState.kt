package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean

/**
 * copy() is shallow: the new state shares the same lists and the same listState object, so
 * scroll position carries over across copies. A fresh instance starts with shouldReloadList true,
 * pageNum 1 and a listState at index 0, offset 0.
 */
data class HistoryUiState(
    val tabIndex: Int = 0,
    val shouldReloadList: Boolean = true,
    val pageNum: Int = 1,
    val selectedMusic: MusicHistoryBean? = null,
    val listState: LazyListState = LazyListState(0, 0),
    val historyList: List<MusicHistoryBean> = mutableListOf(),
    val historyItems: List<MusicHistoryBean> = mutableListOf(),
    val unCertificateList: List<MusicHistoryBean> = mutableListOf(),
    val unCoverCertificateList: List<MusicHistoryBean> = mutableListOf(),
    val certificatedList: List<MusicHistoryBean> = mutableListOf(),
    val musicFinishList: List<MusicHistoryBean> = mutableListOf(),
    val isItemClickable: Boolean = false,
    val showCertificatePopup: Boolean = false,
    val currentHistoryBean: MusicHistoryBean? = null,
    val loadState: LoadState = LoadState(),
    val showActionMenu: Boolean = false,
    val showHistoryList: Boolean = false,
    val showVocalSeparationDialog: Boolean = false,
    val updateLoadingStatus: (Boolean) -> Unit = {},
    val showPreviewDialog: Boolean = false,
    val showBuyPointDialog: Boolean = false,
    val showDeleteDialog: Boolean = false,
    val showShareDialog: Boolean = false,
    val showFeedbackDialog: Boolean = false,
    val showProofDownloadDialog: Boolean = false,
    val userState: UserSystemViewModel.Status = UserSystemViewModel.Status.Idle,
)
