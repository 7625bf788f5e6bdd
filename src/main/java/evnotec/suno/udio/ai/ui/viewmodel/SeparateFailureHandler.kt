/*
 * Coroutine exception handler that prints the stack trace and turns off the HISTORY loading flag,
 * changing no state field.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SeparateFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel):
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
		model.homeViewModel.setLoadingState("HISTORY", false)
	}
}
