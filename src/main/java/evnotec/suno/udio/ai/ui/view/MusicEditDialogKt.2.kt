package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Shows the download-proof popup and logs a view of it; the caller supplies what each of the three
 * callbacks does.
 */
@Composable
fun ProofDownloadDialog(
    onProof: () -> Unit,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Log the popup view once when the dialog enters composition
    LaunchedEffect(Unit) {
        // The Unit key never changes, so recomposition does not log again, but closing and
        // reopening the dialog logs a new view.
        AnalyticsLogger.logPopupView("download_proof_popup")
    }
    ActionDialog(
        title = stringResource(R.string.proofDialogTitle),
        descriptionText1 = stringResource(R.string.proofDialogMessage),
        positiveText = stringResource(R.string.proofDialogPositive),
        onDismissRequest = onDownload,
        positiveButtonTextColor = AppColors.getColorSwatch17(),
        positiveButtonBackgroundColor = AppColors.getColorSwatch40(),
        negativeButtonBackgroundColor = AppColors.getColorSwatch27(),
        onConfirmation = onDismiss,
        onNegativeButton = onProof,
        negativeButtonTextColor = Color.Black,
        properties = DialogProperties(),
    )
}
