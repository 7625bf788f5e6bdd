/*
 * Used by loadUserInfo. An uncaught exception becomes an Error status carrying the exception's
 * message, or an empty string when the message is null.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UserInfoExceptionHandler(val model: HomeViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        model.mutableUserState.value =
            UserSystemViewModel.Status.Error(exception.message ?: "")
    }
}
