/*
 * Pointer-input block that detects taps and discards them, letting an element take taps without
 * any action.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class TapGestureNoOp : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures {

        }
    }
}
