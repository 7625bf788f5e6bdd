package evnotec.suno.udio.ai.ui.viewmodel

/**
 * Reducer that empties certificatedList and passes every other field through unchanged.
 */
class ClearCertificatedListState : (HistoryUiState) -> HistoryUiState {
    override fun invoke(state: HistoryUiState): HistoryUiState {
        return state.copy(certificatedList = arrayListOf())
    }
}
