package evnotec.suno.udio.ai.account

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.PrivacyConsentDialog
import evnotec.suno.udio.ai.ui.viewmodel.AuthScreen
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account jobs through UserSystemViewModel, the way the auth and settings screens call it. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val auth = FirebaseAuth.getInstance()
    private val email = "user${System.nanoTime()}@example.com"
    private val viewModel = UserSystemViewModel()

    @Before
    fun setUp() {
        TestServer.start()
        UserHelper.logout()
    }

    /** Runs the main looper (Firebase task callbacks) until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun serverUser() = TestServer.backend.userByUid(auth.currentUser!!.uid)

    private fun loggedInOnServer() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        UserHelper.saveToken(TestServer.backend.login(auth.currentUser!!.uid, email))
    }

    @Test
    fun signUpVerifyThenBackendLogin() {
        viewModel.updateUiState { it.copy(pageNameState = AuthScreen.SignUp) }
        viewModel.signUpWithEmail(email, "secret1")
        waitFor { viewModel.uiState.value.pageNameState == AuthScreen.SignUpVerify }
        // The link in the verification mail, then "I have verified"
        auth.applyActionCode(auth.sentMails.last { it.email == email && it.action == "VERIFY_EMAIL" }.code)
        viewModel.reloadUser()
        waitFor { viewModel.status.value != UserSystemViewModel.Status.Idle }
        assertEquals(UserSystemViewModel.Status.Success("Login Success"), viewModel.status.value)
        assertEquals(email, serverUser().email)
        assertEquals(serverUser().point, viewModel.uiState.value.userInfo!!.point)
        assertEquals(serverUser().point, UserHelper.getPoint())
    }

    @Test
    fun wrongPasswordGivesTheCredentialMessage() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        auth.signOut()
        viewModel.signInWithEmail(email, "wrong-pass")
        waitFor { viewModel.status.value is UserSystemViewModel.Status.Error }
        assertEquals(app.getString(R.string.invalid_credential_tip), (viewModel.status.value as UserSystemViewModel.Status.Error).error)
        assertFalse(UserHelper.isLoggedIn())
    }

    @Test
    fun passwordResetMailsKnownAddressAndFlagsUnknownOne() {
        loggedInOnServer() // the backend knows the address from an earlier log-in
        UserHelper.logout()
        viewModel.updateUiState { it.copy(pageNameState = AuthScreen.ResetPassword) }
        viewModel.checkEmailRegistered("nobody${System.nanoTime()}@example.com")
        waitFor { viewModel.uiState.value.isNoAccount }
        viewModel.checkEmailRegistered(email)
        waitFor { viewModel.uiState.value.pageNameState == AuthScreen.ResetPasswordVerify }
        assertTrue(auth.sentMails.any { it.email == email && it.action == "PASSWORD_RESET" })
    }

    @Test
    fun redeemCodeRaisesCreditsOnTheServer() {
        loggedInOnServer()
        val user = serverUser()
        val before = user.point
        val (code, points) = TestServer.backend.redeemCodes.entries.first().toPair()
        viewModel.updateUiState { it.copy(redeemCode = code, isShowRedeemCodeDialog = true) }
        viewModel.redeemCode()
        waitFor { viewModel.actionResult.value != null }
        assertEquals(true, viewModel.actionResult.value)
        assertEquals(before + points, user.point)
        assertFalse(viewModel.uiState.value.isShowRedeemCodeDialog)
    }

    @Test
    fun logOutClearsTheSessionAndTellsTheMainScreen() {
        loggedInOnServer()
        var loggedOut = false
        val main = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        EventBus.getInstance().observe(String::class.java, main, "event_logged_out", Lifecycle.State.CREATED) { loggedOut = true }
        viewModel.logout()
        waitFor { loggedOut }
        assertFalse(UserHelper.isLoggedIn())
        assertEquals(null, auth.currentUser)
        assertEquals(UserSystemViewModel.Status.Success("Logout SUCCESS"), viewModel.notice.value)
    }

    @Test
    fun europeanUserSeesTheConsentDialogOnce() {
        TestServer.backend.continent = "Europe"
        try {
            repeat(2) { round ->
                val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
                val model = UserSystemViewModel()
                activity.setContent {
                    val state by model.uiState.collectAsStateWithLifecycle()
                    PrivacyConsentDialog(state, model)
                }
                val title = app.getString(R.string.privacy_consent_title)
                if (round == 0) {
                    compose.waitUntil(10_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
                    compose.onNodeWithText(app.getString(R.string.privacy_consent_accept)).performClick()
                    compose.waitUntil(5_000) { !model.uiState.value.isShowEuropeDialog }
                } else {
                    Thread.sleep(1_000)
                    compose.waitForIdle()
                    assertTrue(compose.onAllNodesWithText(title).fetchSemanticsNodes().isEmpty())
                }
            }
        } finally {
            TestServer.backend.continent = "North America"
        }
    }
}
