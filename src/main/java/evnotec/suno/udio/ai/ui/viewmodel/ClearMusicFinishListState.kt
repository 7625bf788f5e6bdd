package evnotec.suno.udio.ai.ui.viewmodel

/**
 * Stateless, so the single shared instance is reused for every update.
 */
class ClearMusicFinishListState: (HistoryUiState) -> HistoryUiState {
	override fun invoke(state: HistoryUiState): HistoryUiState {
		return state.copy(
			musicFinishList = arrayListOf(),
		)
	}

	companion object {
		val instance = ClearMusicFinishListState()
	}
}
