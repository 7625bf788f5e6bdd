/*
 * Installed in submitExtendRequest's coroutine context. An uncaught exception prints its trace and
 * turns the CREATE loading flag off, so the flag set at launch is cleared.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ExtendExceptionHandler(val model: HomeViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.setLoadingState("CREATE", false)
    }
}
