package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * On failure unCoverCertificateList is emptied before the HISTORY loading flag is released.
 */
class SimpleCoversFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel):
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
		// Clears unCoverCertificateList only; the other lists keep their contents.
		model.updateState { ClearUnCoverCertificateListState.instance(it) }
		model.homeViewModel.setLoadingState("HISTORY", false)
	}
}
