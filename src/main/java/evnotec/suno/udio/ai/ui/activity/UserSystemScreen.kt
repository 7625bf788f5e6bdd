/*
 * Renders two settings pages from one UserSystemViewModel and switches between them with the
 * isSecondSettingsPage flag rather than with navigation. The system back gesture and the header
 * arrow therefore share closePage. The uiState flow drives layout and most dialog flags. The
 * loading flow and uiState.isLoading together drive the progress dialog, and notice and message
 * are watched by effects that close the screen on success or show an error toast. The delete
 * confirmation is the one dialog whose visibility lives in local remembered state. A picked avatar
 * is copied into the cache before updateProfile gets its path.
 */
package evnotec.suno.udio.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.openTelegram
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.NameDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.AppConstants
import java.io.File

/**
 * The settings page of SettingsActivity: the user's info and credits, redeem code, proofs, legal
 * and community links; the second page (isSecondSettingsPage) holds the account: avatar, user
 * name, log out and delete account.
 */
@Composable
fun UserSystemScreen(viewModel: UserSystemViewModel, canShowProof: Boolean, onBack: () -> Unit) {
    val context = LocalContext.current
    // Every change to this state goes through updateUiState with a copy of the current value, so
    // the page flag, dialog flags and redeem code text are replaced together.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isLoading by viewModel.loading.collectAsStateWithLifecycle()
    val notice by viewModel.notice.collectAsStateWithLifecycle()
    val message by viewModel.message.collectAsStateWithLifecycle()
    // This flag is kept in the composable rather than the view model, so it starts out false again
    // whenever the screen re-enters composition.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // A null userInfo is treated as logged out everywhere below: the header asks the user to log
    // in and the redeem code item is hidden.
    val userInfo = uiState.userInfo

    // Keyed on Unit, so the user info is requested once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadUserInfo()
    }
    // Log out and delete account end on the main screen, which refreshes on event_logged_out.
    LaunchedEffect(notice) {
        // The effect reruns whenever notice changes value. Only Success closes the screen, and any
        // other status is ignored here.
        if (notice is UserSystemViewModel.Status.Success) onBack()
    }
    // Success closes the screen and Error shows its error text as a toast; other statuses do
    // nothing. Because the effect is keyed on the value, an equal status arriving twice in a row
    // does not run it again.
    LaunchedEffect(message) {
        when (val result = message) {
            is UserSystemViewModel.Status.Success -> onBack()
            is UserSystemViewModel.Status.Error -> context.showToast(result.error)
            else -> {}
        }
    }
    // GetContent yields null when the picker is cancelled, and copyToCache yields null on failure
    // or an empty copy. Either null ends the chain, so updateProfile is only called with a real
    // file path.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { copyToCache(context, it) }?.let { viewModel.updateProfile(avatarPath = it.path) }
    }
    // On the account page, closing returns to the main settings page; only from the main page does
    // it call onBack. For example, pressing back twice from the account page leaves the screen.
    val closePage: () -> Unit = {
        if (uiState.isSecondSettingsPage) {
            viewModel.updateUiState { it.copy(isSecondSettingsPage = false) }
        } else {
            onBack()
        }
    }
    // The system back gesture uses the same closePage as the header arrow, so the two cannot
    // behave differently.
    BackHandler(onBack = closePage)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .systemBarsPadding()
            .padding(horizontal = 16.dp)
    ) {
        Row(modifier = Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.ic_back), null, modifier = Modifier.clickable(onClick = closePage))
            Text(
                text = stringResource(if (uiState.isSecondSettingsPage) R.string.account_title else R.string.settings_title),
                modifier = Modifier.padding(start = 12.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The user's info; a logged-out user is asked to log in on the main screen.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.colorSwatch7, RoundedCornerShape(12.dp))
                .clickable {
                    // A logged-out tap posts event_login on the EventBus and closes this screen,
                    // leaving login to the screen that receives the event. A logged-in tap
                    // switches to the account page in place.
                    if (userInfo == null) {
                        EventBus.getInstance().post(String::class.java, "event_login", "event_login")
                        onBack()
                    } else {
                        viewModel.updateUiState { it.copy(isSecondSettingsPage = true) }
                    }
                }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // takeIf turns an empty URL into null, so Coil shows the fallback image instead of
            // attempting a request with an empty string.
            AsyncImage(
                model = userInfo?.headImageUrl?.takeIf { it.isNotEmpty() },
                contentDescription = null,
                placeholder = painterResource(R.mipmap.p0),
                error = painterResource(R.mipmap.p0),
                fallback = painterResource(R.mipmap.p0),
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
            )
            Spacer(modifier = Modifier.width(12.dp))
            if (userInfo == null) {
                Text(stringResource(R.string.settings_log_in), color = Color.White, fontSize = 16.sp)
            } else {
                Column {
                    // A null nickname or userid is shown as empty text, while point is formatted
                    // as it is into settings_credits.
                    Text(userInfo.nickname.orEmpty(), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.settings_user_id, userInfo.userid.orEmpty()), color = AppColors.colorSwatch40, fontSize = 12.sp)
                    Text(stringResource(R.string.settings_credits, userInfo.point), color = AppColors.colorSwatch27, fontSize = 14.sp)
                }
            }
        }
        // The main page holds the credit and link items, and the account page holds the profile
        // and account actions. Both share the header row above.
        if (!uiState.isSecondSettingsPage) {
            if (userInfo != null) {
                // Opening the dialog also clears redeemCode, so text typed in an earlier attempt
                // does not reappear.
                SettingsItem(stringResource(R.string.redeem_code)) {
                    viewModel.updateUiState { it.copy(isShowRedeemCodeDialog = true, redeemCode = "") }
                }
            }
            // canShowProof comes from the caller, so this screen does not decide whether the
            // proofs entry exists.
            if (canShowProof) {
                SettingsItem(stringResource(R.string.myProofs)) { MyProofsActivity.launch(context) }
            }
            SettingsItem(stringResource(R.string.terms_of_use)) { context.openUri(AppConstants.TERMS_OF_USE_URL) }
            SettingsItem(stringResource(R.string.privacy_policy)) { context.openUri(AppConstants.PRIVACY_POLICY_URL) }
            // openTelegram is called on an Activity, so the composition's context is cast to one.
            SettingsItem(stringResource(R.string.join_community)) { (context as Activity).openTelegram() }
        } else {
            SettingsItem(stringResource(R.string.change_avatar)) { avatarPicker.launch("image/*") }
            SettingsItem(stringResource(R.string.change_user_name)) {
                viewModel.updateUiState { it.copy(showEditNameDialog = true) }
            }
            // The click is logged before logout runs. Closing the screen is left to the notice
            // effect above.
            SettingsItem(stringResource(R.string.log_out)) {
                AnalyticsLogger.logButtonClick("logout_button")
                viewModel.logout()
            }
            // Delete only raises the confirmation dialog; deleteAccount runs from its confirm
            // button further down.
            SettingsItem(stringResource(R.string.delete_account)) { showDeleteDialog = true }
        }
    }

    // uiState.redeemCode is the only copy of the typed text and redeemCode() takes no argument.
    // The confirm button stays disabled while that text is blank, for example when it holds only
    // spaces.
    if (uiState.isShowRedeemCodeDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.updateUiState { it.copy(isShowRedeemCodeDialog = false) } },
            title = { Text(stringResource(R.string.redeem_code)) },
            text = {
                OutlinedTextField(
                    value = uiState.redeemCode,
                    onValueChange = { code -> viewModel.updateUiState { it.copy(redeemCode = code) } },
                    placeholder = { Text(stringResource(R.string.redeem_code_hint)) },
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(onClick = { viewModel.redeemCode() }, enabled = uiState.redeemCode.isNotBlank()) {
                    Text(stringResource(R.string.redeem))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.updateUiState { it.copy(isShowRedeemCodeDialog = false) } }) {
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }
    if (uiState.showEditNameDialog) {
        // The entered name is passed to updateProfile as nickName, and only onDismiss clears
        // showEditNameDialog in this code.
        NameDialog(
            onConfirm = { name -> viewModel.updateProfile(nickName = name) },
            onDismiss = { viewModel.updateUiState { it.copy(showEditNameDialog = false) } }
        )
    }
    // The flag is cleared before deleteAccount is called, so the confirmation closes as soon as
    // the user confirms.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.delete_account)) },
            text = { Text(stringResource(R.string.delete_account_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    viewModel.deleteAccount()
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
    // The progress dialog shows if either the view model's loading flow or the state's own
    // isLoading flag is true.
    showDialog(isLoading || uiState.isLoading)
}

/**
 * weight(1f) lets the title take all spare width, which pushes the arrow to the end. clickable is
 * applied before padding, so the padded area is part of the touch target.
 */
@Composable
private fun SettingsItem(title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, modifier = Modifier.weight(1f), color = Color.White, fontSize = 15.sp)
        Image(painterResource(R.drawable.ic_arrow_right), null)
    }
}

/** The picked image as a file that updateProfile can send. */
private fun copyToCache(context: Context, uri: Uri): File? = try {
    // Every pick writes to the same avatar.jpg in the cache directory, overwriting the previous
    // one.
    val file = File(context.cacheDir, "avatar.jpg")
    // openInputStream may return null, in which case nothing is copied. use closes both streams
    // even if copyTo throws.
    context.contentResolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { input.copyTo(it) }
    }
    // A zero-length file gives null, so updateProfile is not sent an empty avatar.
    file.takeIf { it.length() > 0 }
} catch (e: Exception) {
    // Any failure to open or copy is printed and turned into null, which the picker callback
    // handles the same way as a cancel.
    e.printStackTrace()
    null
}
