package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.ui.viewmodel.CoverUiState

/**
 * Reducer that only sets showDeleteDialog, leaving the other fields as they were.
 */
object DeleteDialogStateUpdate : (CoverUiState) -> CoverUiState {

    override fun invoke(state: CoverUiState): CoverUiState {
        return state.copy(
            showDeleteDialog = true
        )
    }


}
