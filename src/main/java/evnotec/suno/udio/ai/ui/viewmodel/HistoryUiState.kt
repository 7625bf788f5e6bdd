package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean

/**
 * copy() is shallow: the new state shares the same lists and the same scrollState object, so
 * scroll position carries over across copies. A fresh instance starts with needRefresh true,
 * pageNum 1 and a scrollState at index 0, offset 0.
 */
data class HistoryUiState(
    val selectedTabIndex: Int = 0,
    val needRefresh: Boolean = true,
    val pageNum: Int = 1,
    val operatingMusicItem: MusicHistoryBean? = null,
    val scrollState: LazyListState = LazyListState(0, 0),
    val historyList: List<MusicHistoryBean> = mutableListOf(),
    val extendTraceList: List<MusicHistoryBean> = mutableListOf(),
    val unCertificateList: List<MusicHistoryBean> = mutableListOf(),
    val unCoverCertificateList: List<MusicHistoryBean> = mutableListOf(),
    val certificatedList: List<MusicHistoryBean> = mutableListOf(),
    val musicFinishList: List<MusicHistoryBean> = mutableListOf(),
    val showConcatFlag: Boolean = false,
    val showPurchaseCertificationDialog: Boolean = false,
    val currentHistoryBean: MusicHistoryBean? = null,
    val loadState: LoadState = LoadState(),
    val showMoreOperatePopup: Boolean = false,
    val showExtendDialog: Boolean = false,
    val showVocalSeparationDialog: Boolean = false,
    val updateLoadingStatus: (Boolean) -> Unit = {},
    val showPreviewDialog: Boolean = false,
    val showRechargeDialog: Boolean = false,
    val showDeleteDialog: Boolean = false,
    val showShareDialog: Boolean = false,
    val showEditSongDialog: Boolean = false,
    val showSongCommerciallyDialog: Boolean = false,
    val saveMusicResult: UserSystemViewModel.Status = UserSystemViewModel.Status.Idle,
)
