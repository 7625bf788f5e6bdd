/*
 * Returns a copy of the HistoryUiState with musicFinishList emptied and the other fields as given.
 */
package evnotec.suno.udio.ai.ui.viewmodel

class ClearMusicFinishListState: (HistoryUiState) -> HistoryUiState {
	override fun invoke(it: HistoryUiState): HistoryUiState {
		return it.copy(
			musicFinishList = arrayListOf(),
		)
	}

	companion object {
		val instance = ClearMusicFinishListState()
	}
}
