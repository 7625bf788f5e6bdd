/*
 * Shows a modal dialog offering retry or cancel, logged for analytics as an upload-failure popup,
 * with an icon, title, message and two full-width buttons. The dialog never hides itself: retry,
 * cancel and dismiss only call the caller's lambdas, so the caller must stop composing it to close
 * it. RetryCancelDialogPreview calls it with empty lambdas, and DialogButtonText holds the two
 * button labels.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.utils.AnalyticsLogger

@Composable
fun RetryCancelDialog(
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on Unit, so the event is logged once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("custom_voice_uploadfailed_popup")
    }
    // onDismissRequest fires on back press or a tap outside the dialog, which is separate from the
    // cancel button calling onCancel.
    Dialog(onDismissRequest = onDismiss) {
        // The background is applied before the padding, so the rounded fill spans the padded area
        // around the content.
        Column(
            modifier = Modifier
                .background(AppColors.swatch38, RoundedCornerShape(16.dp))
                .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Image icon
            Image(
                painter = painterResource(id = R.mipmap.retryDialogIcon),
                contentDescription = null
            )

            // Title
            Text(
                text = stringResource(R.string.retryDialogTitle),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 16.dp)
            )

            // Subtitle / Message
            Text(
                text = stringResource(R.string.retryDialogMessage),
                color = AppColors.swatch40,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 16.dp)
            )

            // Buttons
            TextButton(
                onClick = onRetry,
                modifier = Modifier
                    .background(AppColors.swatch27, RoundedCornerShape(12.dp))
                    .fillMaxWidth()
                    .height(48.dp)
            ){
                // Black label text, set against the swatch27 button fill.
                DialogButtonText.RetryLabel()
            }
            // Puts a 16 dp gap between the two 48 dp buttons.
            Spacer(modifier = Modifier.height(16.dp))
            TextButton(
                onClick = onCancel,
                modifier = Modifier
                    .background(AppColors.swatch49, RoundedCornerShape(12.dp))
                    .fillMaxWidth()
                    .height(48.dp)
            ){
                DialogButtonText.CancelLabel()
            }
        }
    }
}

@Composable
fun RetryCancelDialogPreview() {
    RetryCancelDialog(
        onRetry = {},
        onCancel = {},
        onDismiss = {}
    )
}

/**
 * Keeps the two label styles together: both 16 sp bold from string resources, retry in black and
 * cancel in white.
 */
private object DialogButtonText {
    @Composable
    fun RetryLabel() {
        Text(text = stringResource(R.string.retry), color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    @Composable
    fun CancelLabel() {
        Text(text = stringResource(R.string.cancel), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
