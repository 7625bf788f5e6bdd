/*
 * Logs a view event for the vocal popup each time run is called.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.utils.AnalyticsLogger

class VocalPopupCoroutine {
    suspend fun run() {
        AnalyticsLogger.logPopupView("vocal_popup")
    }
}
