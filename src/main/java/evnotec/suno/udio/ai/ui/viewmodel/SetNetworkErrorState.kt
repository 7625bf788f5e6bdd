/*
 * State transformation that replaces only userState, setting it to an Error that carries network
 * error and -1.
 */
package evnotec.suno.udio.ai.ui.viewmodel

class SetNetworkErrorState: (HistoryUiState) -> HistoryUiState {
	override fun invoke(it: HistoryUiState): HistoryUiState {
		return it.copy(
			userState = UserSystemViewModel.Status.Error("network error", -1)
		)
	}

	companion object {
		val instance = SetNetworkErrorState()
	}
}
