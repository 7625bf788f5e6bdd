package evnotec.suno.udio.ai.ui.viewmodel

/**
 * Stateless, so the single shared instance is reused for every update.
 */
class ClearHistoryListState: (HistoryUiState) -> HistoryUiState {
	override fun invoke(it: HistoryUiState): HistoryUiState {
		return it.copy(
			musicList = arrayListOf(),
			isLoading = false,
		)
	}

	companion object {
		val instance = ClearHistoryListState()
	}
}
