package evnotec.suno.udio.ai.ui.viewmodel

/**
 * Reducer that empties unCertificateList and passes every other field through unchanged.
 */
class ClearUnCertificateListState : (HistoryUiState) -> HistoryUiState {
    override fun invoke(state: HistoryUiState): HistoryUiState {
        return state.copy(unCertificateList = arrayListOf())
    }
}
