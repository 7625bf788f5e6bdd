package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer input handler that does no work.
 */
suspend fun PointerInputScope.PointerInputBlock() {
}
