package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import evnotec.suno.udio.ai.R

/**
 * The voice preview image as a composable slot value, built once and shared by every caller.
 */
object VoiceComposables {
    val instance: VoiceComposables get() = this

    val preview: @Composable () -> Unit = {
        Image(painterResource(R.drawable.icon), null)
    }
}
