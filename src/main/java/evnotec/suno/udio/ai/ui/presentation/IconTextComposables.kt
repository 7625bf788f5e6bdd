package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * An icon and a label as composable slot values, built once and shared by every caller.
 */
object IconTextComposables {
    val instance: IconTextComposables get() = this

    /**
     * The same drawable as the voice preview, with no content description.
     */
    val imageContent: @Composable () -> Unit = {
        Image(painterResource(R.drawable.icon), null)
    }

    /**
     * The label string at 14 sp in the swatch-42 colour.
     */
    val textContent: @Composable () -> Unit = {
        TextContent(stringResource(R.string.label), AppColors.colorSwatch42, 14.sp)
    }

    @Composable
    fun TextContent() = textContent()
}
