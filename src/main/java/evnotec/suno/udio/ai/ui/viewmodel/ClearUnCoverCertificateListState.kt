/*
 * Copies the HistoryUiState with unCoverCertificateList set to a new empty list; the fieldless
 * instance is reusable.
 */
package evnotec.suno.udio.ai.ui.viewmodel

class ClearUnCoverCertificateListState: (HistoryUiState) -> HistoryUiState {
	override fun invoke(it: HistoryUiState): HistoryUiState {
		return it.copy(
			unCoverCertificateList = arrayListOf(),
		)
	}

	companion object {
		val instance = ClearUnCoverCertificateListState()
	}
}
