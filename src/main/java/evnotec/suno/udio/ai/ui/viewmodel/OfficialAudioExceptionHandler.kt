/*
 * Used by loadOfficialAudio. An uncaught exception prints its trace, clears musicItems and writes
 * a HOME false loading pair, the same end state as a failed response.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OfficialAudioExceptionHandler(val model: HomeViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.mutableMusicItems.value = arrayListOf()
        model.loadingState.value = Pair("HOME", false)
    }
}
