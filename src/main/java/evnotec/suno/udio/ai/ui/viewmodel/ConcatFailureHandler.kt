package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Unlike CertificatesFailureHandler, this leaves the lists as they were and only clears the HISTORY
 * flag.
 */
class ConcatFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.homeViewModel.setLoadingState("HISTORY", false)
    }
}
