/*
 * Used by loadRandomMusic. An uncaught exception prints its trace, empties randomInspirations
 * through ClearRandomInspirationsUpdate and writes a CREATE false loading pair.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RandomMusicExceptionHandler(val model: HomeViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.updateCreateState(ClearRandomInspirationsUpdate)
        model.loadingState.value = Pair("CREATE", false)
    }
}
