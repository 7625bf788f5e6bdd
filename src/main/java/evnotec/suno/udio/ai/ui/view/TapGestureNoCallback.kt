/*
 * Listens for taps on a pointer input scope and takes no action when one is detected.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class TapGestureNoCallback {
    suspend fun PointerInputScope.collectTaps() {
        detectTapGestures { }
    }
}
