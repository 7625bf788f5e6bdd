/*
 * Wraps tap detection on a pointer input scope, calling the caller's callback once for each tap.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class TapGestureCollector {
    suspend fun PointerInputScope.collectTaps(onTap: () -> Unit) {
        detectTapGestures { onTap() }
    }
}
