package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import evnotec.suno.udio.ai.R

/**
 * The iconAlt image as a composable slot value, built once and shared by every caller.
 */
object ImageComposables {
    val Instance: ImageComposables get() = this

    val content: @Composable () -> Unit = {
        Image(painterResource(R.drawable.iconAlt), null)
    }

    fun Content(): @Composable () -> Unit = content
}
