/*
 * Holds reusable Compose content lambdas: one decorative image and three styled text labels, each
 * reading its drawable or string from resources when composed.
 */
package evnotec.suno.udio.ai.ui.activity

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors

object ButtonLabelLambdas {

    /**
     * A null content description makes accessibility services skip the image, so it should only be
     * used as decoration.
     */
    val iconLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.iconImage),
            contentDescription = null,
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this can be passed
     * directly as a button's content; it is the only bold label here.
     */
    val outlinedButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.outlinedButtonText),
            color = AppColors.colorSwatch27,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Takes no receiver, unlike the two button labels, so it fits plain composable slots; at 12 sp
     * it is the smallest text in this object.
     */
    val captionLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.captionText),
            color = AppColors.colorSwatch42,
            fontSize = 12.sp,
        )
    }

    val elevatedButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.elevatedButtonText),
            color = AppColors.colorSwatch40,
            fontSize = 14.sp,
        )
    }
}
