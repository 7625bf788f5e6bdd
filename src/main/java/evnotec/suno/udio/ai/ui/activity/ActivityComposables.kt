/*
 * Holds three reusable composable lambdas as plain values: an image-only logo slot and two bold 14
 * sp button labels whose text comes from string resources and whose colour comes from AppColors.
 * The labels are RowScope extensions, so they drop straight into a button's content slot, which
 * supplies that receiver.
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

object ActivityComposables {

    /**
     * The image has a null content description, so accessibility services treat it as decorative
     * and do not announce it.
     */
    val logoContent: @Composable () -> Unit = {
        Image(painterResource(R.drawable.ic_back), null)
    }

    val primaryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.primary_action),
            color = AppColors.colorSwatch7,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    val secondaryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.secondary_action),
            color = AppColors.colorSwatch29,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
