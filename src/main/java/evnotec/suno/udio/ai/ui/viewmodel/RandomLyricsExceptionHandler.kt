/*
 * Used by generateRandomLyrics. If the request throws, it prints the trace and turns the CREATE
 * loading flag off, because the normal reset after the response is never reached.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RandomLyricsExceptionHandler(val model: HomeViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.setLoadingState("CREATE", false)
    }
}
