/*
 * Coroutine exception handler that only prints the stack trace. The state, the loading flags and
 * any model stay untouched.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LogOnlyExceptionHandler(key: CoroutineExceptionHandler.Key):
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
	}
}
