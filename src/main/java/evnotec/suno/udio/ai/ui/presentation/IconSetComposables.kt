package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import evnotec.suno.udio.ai.R

/**
 * The three icons as composable slot values, built once and shared by every caller.
 */
object IconSetComposables {
    val instance: IconSetComposables get() = this

    val firstContent: @Composable () -> Unit = {
        Image(painterResource(R.drawable.icon), null)
    }

    val secondContent: @Composable () -> Unit = {
        Image(painterResource(R.drawable.iconSecond), null)
    }

    val thirdContent: @Composable () -> Unit = {
        Image(painterResource(R.drawable.iconThird), null)
    }
}
