package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Unlike HistoryErrorHandler, this leaves the lists as they were and only clears the HISTORY
 * flag.
 */
class HistoryFallbackHandler(key: CoroutineExceptionHandler.Key, private val ktx: HistoryViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        ktx.homeViewModel.setLoadingState("HISTORY", false)
    }
}
