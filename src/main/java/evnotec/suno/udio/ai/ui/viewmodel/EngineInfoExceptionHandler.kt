/*
 * Used by loadEngineInfos. When an exception escapes that coroutine, it prints the trace and
 * publishes the built-in default engine list it was given, the same fallback used when the stored
 * JSON is missing or malformed.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import evnotec.suno.udio.ai.bean.EngineBean

class EngineInfoExceptionHandler(
    val model: HomeViewModel,
    val engineBeans: ArrayList<EngineBean>,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.updateCreateState(SetEngineBeansUpdate(engineBeans))
    }
}
