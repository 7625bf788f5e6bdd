/*
 * Shows a modal dialog confirming a subscription cancellation, with a title, an image, a message
 * and a confirm button. It logs one analytics popup view when it enters composition. The caller
 * decides whether the dialog is shown and is told through onDismiss when the user confirms.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.platform.LocalContext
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
fun CancelSubscriptionDialog(onDismiss: () -> Unit) {
  val context = LocalContext.current

  // Keying the effect on Unit runs it once per entry into composition, so recompositions do not
  // log the view again; removing the dialog and showing it again logs it again.
  LaunchedEffect(Unit) {
    AnalyticsLogger.logPopupView("cancel_subscription_popup")
  }

  // The empty onDismissRequest makes back presses and taps outside do nothing, so in this code the
  // only way out is the confirm button, which calls onDismiss.
  Dialog(
    onDismissRequest = {}
  ) {
    Column(
      horizontalAlignment = Alignment.CenterHorizontally,
      modifier = Modifier
        .background(
          AppColors.dialogBackground,
          RoundedCornerShape(16.dp)
        )
        .padding(
          top = 32.dp,
          start = 24.dp,
          end = 24.dp,
          bottom = 24.dp
        ),
    ) {
      Text(text = stringResource(R.string.cancelSubscriptionTitle), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
      // A null contentDescription treats the image as decorative, so accessibility services skip
      // it.
      Image(painter = painterResource(R.mipmap.cancelSubscriptionImage), contentDescription = null, modifier = Modifier.padding(vertical = 24.dp))
      Text(text = stringResource(R.string.cancelSubscriptionMessage), color = AppColors.subtitleText, fontSize = 12.sp, textAlign = TextAlign.Center)

      TextButton(
        onClick = onDismiss,
        modifier = Modifier
          .padding(top = 24.dp, bottom = 8.dp)
          .background(AppColors.buttonBackground, RoundedCornerShape(12.dp))
          .height(44.dp)
          .fillMaxWidth(),
        content = { Text(text = stringResource(R.string.confirm), color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
      )
    }
  }
}

/**
 * Renders the dialog with a no-op dismiss callback, so pressing confirm changes nothing.
 */
@Composable
fun cancelSubscriptionPopupPreview() {
  CancelSubscriptionDialog {}
}
