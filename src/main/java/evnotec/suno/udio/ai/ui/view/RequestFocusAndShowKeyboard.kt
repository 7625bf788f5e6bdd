/*
 * Suspend block for a coroutine effect: focuses the given requester, shows the software keyboard
 * when a controller exists, and logs one analytics event. Focus is requested before the keyboard
 * is shown.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import evnotec.suno.udio.ai.utils.AnalyticsLogger

class RequestFocusAndShowKeyboard(private val requester: FocusRequester, private val controller: SoftwareKeyboardController?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        requester.requestFocus()
        controller?.show()
        AnalyticsLogger.logEvent("lyrics_zoom_page")
    }
}
