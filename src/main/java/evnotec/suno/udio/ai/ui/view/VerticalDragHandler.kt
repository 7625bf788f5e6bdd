/*
 * Pointer-input block that watches vertical drags and calls onThreshold when one drag step moves
 * far enough.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class VerticalDragHandler(private val onThreshold: () -> Unit) : suspend (PointerInputScope) -> Unit {

    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectVerticalDragGestures(
            onVerticalDrag = { change, dragAmount ->
                if (dragAmount > 50f) {
                    // Each step's change is checked on its own and is not summed. 60 downward
                    // fires the callback, but three steps of 30 never do, and upward drags never
                    // do.
                    onThreshold()
                }
            })
    }
}
