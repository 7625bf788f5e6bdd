/*
 * Hosts the whole authentication flow in one activity. launch puts the chosen AuthScreen into the
 * intent, onCreate copies it into the view model's UI state, and Compose then renders the page for
 * whatever pageNameState the state holds. One back handler serves both the system back gesture and
 * the top-bar arrow. It steps each verification page back to its form and the reset page back to
 * login, and it finishes the activity only from login or sign-up.
 */
package evnotec.suno.udio.ai.ui.activity

import evnotec.suno.udio.ai.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.viewmodel.AuthScreen
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

class UserSystemActivity : BaseActivity() {
    /**
     * viewModels() scopes the view model to this activity, so its UI state survives configuration
     * changes.
     */
    private val viewModel: UserSystemViewModel by viewModels()

    companion object {
        fun launch(context: Context, pageName: AuthScreen) {
            // The page goes through the Serializable putExtra overload, and onCreate reads it back
            // under the same "pageName" key.
            context.startActivity(Intent(context, UserSystemActivity::class.java).apply { putExtra("pageName", pageName) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (intent.getSerializableExtra("pageName") as AuthScreen?)?.let { pageName ->
            viewModel.updateUiState { it.copy(pageNameState = pageName) }
        }
        // If the launch carried no page, the view model keeps its own starting page.
        // collectAsStateWithLifecycle stops collecting while the activity is stopped.
        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // Back steps through the auth screens before leaving the activity
            val onBackPressed: () -> Unit = {
                when(uiState.pageNameState) {
                    // Login and sign-up are the entry pages, so back leaves the activity.
                    AuthScreen.LoginIn, AuthScreen.SignUp -> finish()
                    AuthScreen.ResetPassword -> viewModel.updateUiState { it.copy(pageNameState = AuthScreen.LoginIn) }
                    AuthScreen.SignUpVerify -> viewModel.updateUiState {
                        // Leaving the verification page calls deleteUnverifiedAccount inside the
                        // update lambda before the page switches back to SignUp.
                        viewModel.deleteUnverifiedAccount()
                        it.copy(pageNameState = AuthScreen.SignUp)
                    }
                    // From ResetPasswordVerify, one back press lands on ResetPassword, a second
                    // lands on LoginIn, and a third finishes the activity.
                    AuthScreen.ResetPasswordVerify -> viewModel.updateUiState { it.copy(pageNameState = AuthScreen.ResetPassword) }
                }
            }
            // Intercepts the system back gesture so it runs the page-stepping logic instead of
            // finishing the activity directly.
            BackHandler(onBack = onBackPressed)
            Scaffold(
                topBar = {
                    Box(modifier = Modifier.padding(start = 14.dp, top = 12.dp, end = 0.dp, bottom = 12.dp).systemBarsPadding(),
                        contentAlignment = Alignment.TopStart) {
                        // The arrow reuses onBackPressed, so tapping it and pressing system back
                        // always move to the same page.
                        Image(painterResource(R.drawable.ic_back), null, modifier = Modifier.clickable(onClick = onBackPressed))
                    }
                },
                containerColor = Color.Black
            ) { _ ->
                this.pageBodyContent(uiState)
            }
        }
    }

}
