/*
 * Coroutine exception handler tied to one file. It prints the trace, turns off the HISTORY loading
 * flag, sets a network error in the state and deletes the file.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class HistoryFileCleanupHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel, private val file: File):
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
		model.homeViewModel.setLoadingState("HISTORY", false)
		model.updateState { SetNetworkErrorState.instance(it) }
		// File.delete signals failure by returning false, and that result is ignored here.
		file.delete()
	}
}
