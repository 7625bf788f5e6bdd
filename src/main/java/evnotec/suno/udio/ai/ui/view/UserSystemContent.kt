/*
 * Shows a sign-up or log-in sheet pinned to the bottom of a full-screen dialog and runs Google
 * sign-in through Firebase. UserSystemContent reads the dialog flag from UserSystemState and a
 * sign-in status from UserSystemViewModel. The Google button launches the sign-in intent.
 * onSignInResult turns the returned account into a Firebase credential, and
 * onFirebaseSignInComplete passes the Firebase uid and email to the view model or reports an
 * error. A LaunchedEffect keyed on the status shows a toast and may open MemberActivity, while the
 * email button opens UserSystemActivity in the chosen mode instead.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.blankj.utilcode.util.ToastUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.activity.UserSystemActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.AuthScreen
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemState
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Serves as the dialog's dismiss handler, so back presses and outside taps leave the sheet open
 * and only the close icon hides it.
 */
fun noop() {}

@Composable
fun UserSystemContent(userSystemState: UserSystemState, viewModel: UserSystemViewModel) {
    // This is remembered before the early return, so the chosen mode survives the dialog being
    // hidden and shown again while this composable stays in composition. It starts in sign-up
    // mode.
    val isSignUp = remember { mutableStateOf(true) }
    // While the flag is false nothing is drawn, and neither the launcher nor the status effect
    // below is registered, so status changes during that time get no toast.
    if (!userSystemState.isShowSignUpDialog) return
    val context = LocalContext.current
    // The cast throws if the composition's context is not an Activity; the Google client and the
    // Firebase completion listener both need the Activity.
    val activity = LocalContext.current as Activity
    // Collects the view model's status only while the lifecycle is at least started, and
    // recomposes on each new value.
    val status = viewModel.status.collectAsStateWithLifecycle()
    // Built again on each recomposition; the launcher callback uses the current instance, which is
    // the one signed out after Firebase finishes.
    val googleSignInClient = getGoogleSignInClient(activity)
    val signInLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult(),
            onResult = { onSignInResult(activity, viewModel, googleSignInClient, it) }
        )
    // Turning off the platform default width lets the Box fill the screen, so the Column can sit
    // against the bottom edge.
    Dialog(onDismissRequest = { noop() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.getColorSwatch7(), RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                ) {
                    // The title follows the mode flag: true shows sign_up and false shows log_in.
                    Text(
                        text = stringResource(id = if (isSignUp.isSignUpMode()) R.string.sign_up else R.string.log_in),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 16.sp
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 12.dp)
                            .clickable { viewModel.hideSignUpDialog() }
                    )
                }

                // updateStatus(true) runs before the sign-in intent is launched. The analytics
                // event name is chosen by mode, e.g. google_signup_button while the flag is true.
                ElevatedButton(
                    onClick = {
                        viewModel.updateStatus(true)
                        val intent = googleSignInClient.signInIntent
                        signInLauncher.launch(intent)
                        val buttonName =
                            if (isSignUp.isSignUpMode()) "google_signup_button" else "google_login_button"
                        AnalyticsLogger.logEvent(buttonName)
                    },
                    modifier = Modifier
                        .padding(start = 40.dp, top = 24.dp, end = 40.dp)
                        .fillMaxWidth()
                        .height(48.dp),
                    colors = ButtonDefaults.elevatedButtonColors(
                        containerColor = AppColors.getColorSwatch11()
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text(text = stringResource(id = R.string.continue_with_google), color = Color.White, fontSize = 14.sp)
                }

                // The email path leaves the view model status untouched and opens
                // UserSystemActivity with AuthScreen.SignUp or AuthScreen.LoginIn, depending on
                // the flag.
                ElevatedButton(
                    onClick = {
                        val buttonName =
                            if (isSignUp.isSignUpMode()) "email_signup_button" else "email_login_button"
                        AnalyticsLogger.logEvent(buttonName)
                        UserSystemActivity.launch(context, if (isSignUp.isSignUpMode()) AuthScreen.SignUp else AuthScreen.LoginIn)
                    },
                    modifier = Modifier
                        .padding(start = 40.dp, top = 16.dp, end = 40.dp)
                        .fillMaxWidth()
                        .height(48.dp),
                    colors = ButtonDefaults.elevatedButtonColors(
                        containerColor = AppColors.getColorSwatch11()
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Image(painter = painterResource(id = R.drawable.ic_email), contentDescription = null)
                    Text(
                        text = stringResource(id = if (isSignUp.isSignUpMode()) R.string.sign_up_with_email else R.string.log_in_with_email),
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                }
                // Tapping anywhere on the row flips the remembered flag, and every mode-dependent
                // text in the sheet recomposes.
                Row(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .clickable { isSignUp.setSignUpMode(!isSignUp.isSignUpMode()) },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.switch_mode_prompt),
                        color = AppColors.getColorSwatch42(),
                        fontSize = 12.sp
                    )
                    // Names the other mode. In sign-up mode it offers log_in, and the two leading
                    // spaces separate it from the prompt.
                    Text(
                        text = "  " + stringResource(id = if (isSignUp.isSignUpMode()) R.string.log_in else R.string.sign_up),
                        color = AppColors.getColorSwatch27(),
                        fontSize = 12.sp
                    )
                }
                Row(
                    modifier = Modifier
                        .padding(top = 18.dp, bottom = 10.dp)
                        .wrapContentWidth()
                        .align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both legal links go through the openUri extension with fixed addresses.
                    Text(
                        text = stringResource(id = R.string.terms_of_use),
                        modifier = Modifier
                            .padding(vertical = 6.dp)
                            .clickable { context.openUri("https://www.app-legal.example/terms_of_use.html") },
                        color = AppColors.getColorSwatch44(),
                        fontSize = 12.sp
                    )
                    Text(text = "|", modifier = Modifier.padding(horizontal = 24.dp), color = AppColors.getColorSwatch44(), fontSize = 12.sp)
                    Text(
                        text = stringResource(id = R.string.privacy_policy),
                        modifier = Modifier
                            .padding(vertical = 6.dp)
                            .clickable { context.openUri("https://www.app-legal.example/privacy_policy.html") },
                        color = AppColors.getColorSwatch44(),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }

    // React to the sign-in outcome reported by the view model, once each time it changes
    LaunchedEffect(status.getAuthEvent()) {
    // Runs again only when the status value changes. Any status other than Success or Error,
    // including the starting one, does nothing.
    when (status.getAuthEvent()) {
        is UserSystemViewModel.Status.Success -> {
            // Users who are not VIP are sent on to the membership screen after a successful
            // sign-in.
            context.showToast(context.getString(R.string.login_success))
            if (!UserHelper.isVip()) {
                context.startActivity(Intent(context, MemberActivity::class.java))
            }
        }

        is UserSystemViewModel.Status.Error -> {
            // Shows a fixed string resource, not the message carried by the Error status.
            ToastUtils.showShort(R.string.login_failed)
        }

        else -> {}
    }
    }
}

/**
 * Thin accessors over the remembered mode flag; true means sign-up mode.
 */
private fun MutableState<Boolean>.isSignUpMode() = this.value

private fun MutableState<Boolean>.setSignUpMode(mode: Boolean) {
    this.value = mode
}

/**
 * Reads the current status value so it can key the LaunchedEffect and pick a branch.
 */
private fun State<UserSystemViewModel.Status>.getAuthEvent() = this.value

/**
 * Converts the Google sign-in activity result into a Firebase sign-in. A failure before Firebase
 * is reached is reported straight to the view model as an Error status.
 */
private fun onSignInResult(
    activity: Activity,
    viewModel: UserSystemViewModel,
    googleSignInClient: GoogleSignInClient,
    result: ActivityResult
) {
    try {
        // A cancelled or failed Google flow makes the following getResult throw ApiException,
        // which the catch block below handles.
        val accountTask = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        val account = accountTask.getResult(ApiException::class.java)
        // Uses the ID token requested in getGoogleSignInClient. The access token argument is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        FirebaseAuth.getInstance()
            .signInWithCredential(credential)
            .addOnCompleteListener(activity) {
                onFirebaseSignInComplete(googleSignInClient, viewModel, result, it)
            }
    } catch (e: ApiException) {
        // Only ApiException is caught. The status becomes false with an Error whose text begins
        // "login error:".
        e.printStackTrace()
        viewModel.updateStatus(
            false, UserSystemViewModel.Status.Error("login error:" + e.message)
        )
    }
}

private fun onFirebaseSignInComplete(
    googleSignInClient: GoogleSignInClient,
    viewModel: UserSystemViewModel,
    result: ActivityResult,
    task: Task<*>
) {
    // Signs out of the Google client whatever the Firebase outcome, so the next launch asks for an
    // account again; the Firebase session is not touched here.
    googleSignInClient.signOut()
    if (task.isSuccessful) {
        // If Firebase reports success but currentUser is null, no status update is made.
        FirebaseAuth.getInstance().currentUser?.also {
            // Forwards the resultCode of the original Google activity result together with the
            // Firebase email and uid.
            viewModel.loginWithUid(result.resultCode, it.email, it.uid)
        }
    } else {
        // The exception may be null, and string concatenation then gives "login error:null" as the
        // message.
        val ex = task.exception
        viewModel.updateStatus(
            false, UserSystemViewModel.Status.Error("login error:" + ex?.message)
        )
    }
}

/**
 * Asks for the default sign-in scopes plus an ID token for the given server client id and the
 * user's email. The ID token is what onSignInResult exchanges for a Firebase credential.
 */
fun getGoogleSignInClient(activity: Activity): GoogleSignInClient {
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        .requestEmail()
        .build()
    return GoogleSignIn.getClient(activity, gso)
}

@Composable
@Preview
fun UserSystemPreview() {
    // Builds a fresh state and view model directly. The preview shows the sheet only if the
    // default state has isShowSignUpDialog set to true.
    UserSystemContent(UserSystemState(), UserSystemViewModel())
}
