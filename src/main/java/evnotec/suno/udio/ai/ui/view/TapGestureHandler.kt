/*
 * Pointer-input block that watches for taps while it runs and calls onTap for each one, ignoring
 * where the tap landed.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class TapGestureHandler(private val onTap: () -> Unit) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures { it ->
            onTap()
        }
    }
}
