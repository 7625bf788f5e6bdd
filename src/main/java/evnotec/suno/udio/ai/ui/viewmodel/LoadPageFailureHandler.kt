/*
 * Coroutine exception handler bound to one page number. After printing the trace it passes that
 * page to resetPage and leaves the loading flag untouched.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoadPageFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel, private val page: Int):
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
		model.resetPage(page)
	}
}
