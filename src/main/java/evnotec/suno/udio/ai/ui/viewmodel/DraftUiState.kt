package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import evnotec.suno.udio.ai.database.DraftEntity

/**
 * copy() is shallow, so every copy shares the same mutable drafts list and scroll state; the three
 * result pairs start null.
 */
data class DraftUiState(
    val scrollState: LazyListState = LazyListState(),
    val drafts: MutableList<DraftEntity> = mutableListOf(),
    val insertResult: Pair<Boolean, DraftEntity>? = null,
    val deleteResult: Pair<Boolean, DraftEntity>? = null,
    val updateResult: Pair<Boolean, DraftEntity>? = null,
    val showDeleteDialog: Boolean = false,
    val showEditNameDialog: Boolean = false,
    val updateLoadingStatus: (Boolean) -> Unit = {},
    val showPreviewDialog: Boolean = false
)
