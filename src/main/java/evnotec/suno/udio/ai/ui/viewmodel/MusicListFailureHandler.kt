/*
 * Coroutine exception handler that prints the trace and passes the current state through a new
 * ClearUnCertificateListState. It then turns off the HISTORY loading flag.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MusicListFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel):
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
		model.updateState { ClearUnCertificateListState()(it) }
		model.homeViewModel.setLoadingState("HISTORY", false)
	}
}
