/*
 * State transformation that empties historyItems and hides the history list, copying every other
 * field unchanged.
 */
package evnotec.suno.udio.ai.ui.viewmodel

class HideHistoryItemsState: (HistoryUiState) -> HistoryUiState {
	override fun invoke(it: HistoryUiState): HistoryUiState {
		return it.copy(
			historyItems = arrayListOf(),
			showHistoryList = false,
		)
	}

	companion object {
		val instance = HideHistoryItemsState()
	}
}
