package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.ui.viewmodel.CoverUiState

/**
 * Reducer that writes only curItemIndex; the rest of the state is copied unchanged.
 */
class SelectedIndexStateUpdate(
    private val index: Int
) : (CoverUiState) -> CoverUiState {

    override fun invoke(state: CoverUiState): CoverUiState {
        return state.copy(
            curItemIndex = index
        )
    }


}
