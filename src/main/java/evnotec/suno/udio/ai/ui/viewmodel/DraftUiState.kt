/*
 * Holds one snapshot of the drafts screen: the draft list, its scroll position, dialog visibility
 * flags and a result pair for each insert, delete or update.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import evnotec.suno.udio.ai.database.DraftEntity

/**
 * Each result pair stays null until set; copy() is shallow, so every copy shares the same mutable
 * draft list and LazyListState.
 */
data class DraftUiState(
    val scrollStateValue: LazyListState = LazyListState(),
    val draftsValue: MutableList<DraftEntity> = mutableListOf(),
    val insertResultValue: Pair<Boolean, DraftEntity>? = null,
    val deleteResultValue: Pair<Boolean, DraftEntity>? = null,
    val updateResultValue: Pair<Boolean, DraftEntity>? = null,
    val isShowDeleteDialogValue: Boolean = false,
    val isShowEditNameDialogValue: Boolean = false,
    val updateLoadingStatus: (Boolean) -> Unit = {},
    val isShowPreviewDialogValue: Boolean = false
)
