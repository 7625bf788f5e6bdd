/*
 * Holds three reusable Compose content blocks: a bare drawable icon, an icon followed by a small
 * label, and a larger bold label. The two label blocks have a RowScope receiver, so they can only
 * be invoked inside a Row-style content slot. Each reads its text and colors from resources and
 * AppColors during composition.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors

object ButtonContentLambdas {
    /**
     * A null contentDescription marks the icon as decorative to accessibility services.
     */
    val iconLambda: @Composable () -> Unit = { 
        Image(
            painter = painterResource(R.drawable.top_bar_icon), 
            contentDescription = null
        ) 
    }

    /**
     * The icon and text sit side by side in the row; the 4dp start padding on the text is the only
     * gap between them.
     */
    val labelLambda: @Composable RowScope.() -> Unit = {
        Image(painter = painterResource(R.drawable.text_button_icon), contentDescription = null)
        Text(
            text = stringResource(R.string.text_button_label),
            color = AppColors.colorSwatch40,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp)
        )
    }

    /**
     * Unlike labelLambda, it has no icon and no padding, only a single text.
     */
    val boldLabelLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.bold_button_label),
            color = AppColors.colorSwatch29,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
