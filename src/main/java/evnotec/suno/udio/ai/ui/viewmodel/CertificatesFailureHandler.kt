package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * On any uncaught failure, the certificated list is emptied and the HISTORY home flag is turned off.
 */
class CertificatesFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.updateState { ClearCertificatedListState()(it) }
        model.homeViewModel.setLoadingState("HISTORY", false)
    }
}
