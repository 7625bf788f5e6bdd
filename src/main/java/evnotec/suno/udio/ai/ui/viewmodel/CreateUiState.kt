/*
 * Holds every value the create screen needs as one immutable snapshot: the engine choice, simple
 * or custom mode inputs, separate lyrics fields for each engine, draft and history data, scroll
 * positions, and flags for popups, dialogs and loading. A change means building a new instance,
 * for example with copy(). The list defaults, such as randomInspirations, are typed as List, so
 * the state hands out read-only views.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import evnotec.suno.udio.ai.bean.EngineBean
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.MusicItem

/**
 * Each new default instance creates its own ScrollState and LazyListState, but copy() passes the
 * existing objects through unchanged, so scroll positions carry over when other fields change.
 */
data class CreateUiState(
    val engineType: Int = 1,
    val isCustomMode: Boolean = false,
    val simpleDesc: String = "",
    val style: String = "",
    val sunoLyrics: String = "",
    val udioLyrics: String = "",
    val title: String = "",
    val draft: DraftEntity? = null,
    val isImportDraft: Boolean = false,
    val isShowEditDraftNameDialog: Boolean = false,
    val continueAt: Long = 0,
    val isLyricsInputPermanent: Boolean = false,
    val musicHistoryBean: MusicHistoryBean? = null,
    val isInstrumental: Boolean = false,
    val isSimpleInstrumental: Boolean = false,
    val randomInspirations: List<MusicItem> = mutableListOf(),
    val simpleVerticalScrollState: ScrollState = ScrollState(0),
    val verticalScrollState: ScrollState = ScrollState(0),
    val rowScrollState: LazyListState = LazyListState(),
    val isExpandEnginePopup: Boolean = false,
    val isExpandInputDialog: Boolean = false,
    val isShowTimerPicker: Boolean = false,
    val isShowDraftDialog: Boolean = false,
    val isLoading: Boolean = false,
    val isShowRechargeDialog: Boolean = false,
    val isEditing: Boolean = false,
    val engineBeanList: List<EngineBean>? = null
)
