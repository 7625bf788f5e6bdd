/*
 * Shows a modal consent dialog that depends only on the isShowEuropeDialog flag of the passed
 * UserSystemState. While the flag is off, nothing is composed. The only way out is the accept
 * button, which first writes KEY_ALREADY_ENTER to the preferences and then clears the flag through
 * updateUiState. The policy link opens the privacy policy URL but leaves the dialog in place.
 */
package evnotec.suno.udio.ai.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemState
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AppConstants
import evnotec.suno.udio.ai.utils.sp.PrefsHelper

/**
 * The EU privacy consent of the main screen. Until the user has agreed once (pref
 * key_already_enter), the main screen asks the server for the region; for Europe the view model
 * raises isShowEuropeDialog. Agreeing stores the pref, so the dialog shows once.
 */
@Composable
fun PrivacyConsentDialog(userSystemState: UserSystemState, viewModel: UserSystemViewModel) {
    // The early return composes nothing. The dialog vanishes as soon as a state with the flag
    // cleared is passed in, and it comes back if the flag is raised again.
    if (!userSystemState.isShowEuropeDialog) return
    val context = LocalContext.current
    // Back presses and outside taps are both turned off, and onDismissRequest is empty, so the
    // accept button is the only control that hides the dialog.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.colorSwatch7, RoundedCornerShape(14.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.privacy_consent_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.privacy_consent_message),
                modifier = Modifier.padding(top = 16.dp),
                color = AppColors.colorSwatch40,
                fontSize = 14.sp
            )
            // Opening the policy link does not touch the flag or the preference, so the dialog is
            // still showing when the user returns from the link.
            Text(
                text = stringResource(R.string.privacy_policy),
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .clickable { context.openUri(AppConstants.PRIVACY_POLICY_URL) },
                color = AppColors.colorSwatch27,
                fontSize = 14.sp
            )
            // Consent is persisted before the flag is cleared. Clearing the flag only hides the
            // dialog for the current state, while the stored preference is what records that the
            // user agreed.
            ElevatedButton(
                onClick = {
                    PrefsHelper.putBoolean(null, AppConstants.KEY_ALREADY_ENTER, true)
                    viewModel.updateUiState { it.copy(isShowEuropeDialog = false) }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.elevatedButtonColors(containerColor = AppColors.colorSwatch27)
            ) {
                Text(
                    text = stringResource(R.string.privacy_consent_accept),
                    color = AppColors.colorSwatch29,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
