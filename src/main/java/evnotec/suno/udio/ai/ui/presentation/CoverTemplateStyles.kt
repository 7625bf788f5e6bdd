/*
 * Returns composable lambdas rather than drawing anything itself, so the screen can pass them
 * straight into the slot parameters of IconButton, OutlinedTextField and ElevatedButton.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * Slot contents of the custom voice create screen (CoverTemplateScreen): back icon, name
 * placeholder and suffix, create button label.
 */
object CoverTemplateStyles {
    /**
     * The white tint keeps the arrow visible on the screen's black Scaffold, and the auto-mirrored
     * icon flips in right-to-left layouts.
     */
    fun backIcon(): @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
    }

    fun namePlaceholder(): @Composable () -> Unit = {
        Text(stringResource(R.string.cover_template_name_hint), color = AppColors.colorSwatch42, fontSize = 14.sp)
    }

    /**
     * Only shows the limit text; the 40-character cut is applied by the screen's onValueChange.
     */
    fun nameSuffix(): @Composable () -> Unit = {
        Text(stringResource(R.string.cover_template_name_limit), color = AppColors.colorSwatch42, fontSize = 12.sp)
    }

    /**
     * The RowScope receiver is needed because ElevatedButton's content parameter is a RowScope
     * lambda.
     */
    fun createButtonContent(): @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cover_template_create_action),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
