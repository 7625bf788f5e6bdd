/*
 * Robolectric tests that walk the account flows through the Compose UI, talking to TestServer's
 * backend and to the FirebaseAuth instance whose sentMails the tests read. Robolectric only
 * records the intents the app starts, so next() builds each requested activity by hand and tears
 * down the finished ones. Nodes are found by their string-resource text, or by their position
 * where they have no text, such as icons. Each test logs in or creates its own account under a
 * fresh e-mail address, and then checks the result on the backend's user record or through
 * UserHelper.
 */
package evnotec.suno.udio.ai.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.utils.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The account jobs from the app's start: MainActivity, its settings icon, the sign-up dialog, UserSystemActivity. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    /**
     * Kotlin runs initializers in declaration order, so the server is up and any stored login is
     * cleared before the rule field below is created.
     */
    init {
        TestServer.start()
        UserHelper.logout()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application
    /**
     * The default FirebaseAuth instance, so a sign-in or sign-out made here is the one the app
     * sees.
     */
    private val auth = FirebaseAuth.getInstance()
    /**
     * nanoTime makes the address unique for each test instance, so an account from an earlier test
     * never collides with this one.
     */
    private val email = "user${System.nanoTime()}@example.com"
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /**
     * Formats a string resource with arguments; for example settings_credits with a point count
     * gives the exact label to match.
     */
    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Text alone is not enough: the node must also be clickable, so a plain label with the same
     * text is not picked.
     */
    private fun node(text: String) = rule.onNode(hasText(text) and hasClickAction())
    private fun click(text: String) = node(text).performClick()
    /**
     * Uses onAllNodes, so zero or several matches give false or true instead of an assertion
     * error.
     */
    private fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(15_000) { shows(text) }
    /** Waits, running the main looper's callbacks (Task listeners) that a plain waitUntil leaves queued. */
    private fun until(ms: Long, ok: () -> Boolean) = rule.waitUntil(ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); ok() }
    /**
     * Text fields are indexed in semantics order; on the e-mail pages 0 is the address and 1 the
     * password.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]
    private fun type(i: Int, value: String) = field(i).run { performTextClearance(); performTextInput(value) }
    /**
     * Pins a node that was already fetched. The root check stops a node from another window that
     * has the same id from matching.
     */
    private fun same(n: SemanticsNode) = SemanticsMatcher("node ${n.id}") { it.id == n.id && it.root === n.root }
    /**
     * Needs a signed-in Firebase user; the !! throws otherwise.
     */
    private fun serverUser() = TestServer.backend.userByUid(auth.currentUser!!.uid)

    /** Destroys the activities that finished, then starts the one the app asked for. */
    private fun next(): Activity? {
        // filter builds a new list first, so removing from opened inside forEach is allowed.
        opened.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); opened.remove(it) }
        // Pops the oldest start the app recorded; null means the app started nothing.
        val intent = shadowOf(app).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()
    }

    /** The HOME tab (the bottom bar's first button), then the settings icon: the rightmost button in the PRO banner's row. */
    private fun openSettings(): Activity {
        // Keeps only nodes that belong to the rule's activity, so screens built by next() are not
        // counted.
        val buttons = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { (it.root as View).context === rule.activity }
        // The bottom bar is the set of buttons with the largest bottom edge, and the leftmost of
        // these is the first tab. For example, with bottoms 1900, 1900, 1900 and 600, the three at
        // 1900 remain and the one with the smallest left is clicked.
        rule.onNode(same(buttons.filter { it.boundsInWindow.bottom == buttons.maxOf { b -> b.boundsInWindow.bottom } }
            .minBy { it.boundsInWindow.left })).performClick()
        rule.waitForIdle()
        val pro = rule.onNode(hasText(s(R.string.pro)) and hasClickAction()).fetchSemanticsNode()
        // Clickable nodes in the banner's window whose vertical centre lies between the banner's
        // top and bottom form the banner's row.
        val row = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.root === pro.root && it.boundsInWindow.center.y in pro.boundsInWindow.top..pro.boundsInWindow.bottom }
        rule.onNode(same(row.maxBy { it.boundsInWindow.right })).performClick()
        // On failure the message lists each row node's bounds and config.
        return next() ?: error("no activity started; row: " + row.map { it.boundsInWindow to it.config })
    }

    /** Settings -> "Log in or sign up" -> the main screen's sign-up dialog -> the e-mail page. */
    private fun openAuth(signUp: Boolean): Activity {
        openSettings()
        waitFor(s(R.string.settings_log_in))
        click(s(R.string.settings_log_in))
        waitFor(s(R.string.sign_up_with_email))
        // The dialog's log-in switch has two leading spaces in its text, so the exact string is
        // built here.
        if (!signUp) click("  " + s(R.string.log_in))
        click(s(if (signUp) R.string.sign_up_with_email else R.string.log_in_with_email))
        return next()!!
    }

    private fun logIn(password: String) {
        type(0, email)
        type(1, password)
        click(s(R.string.login))
    }

    /**
     * Custom-view toasts give up the texts of their views, and plain toasts give the latest text;
     * a match in either counts.
     */
    private fun toasts(): List<String> =
        shadowOf(app).shownToasts.flatMap { textsIn(it.view) } + listOfNotNull(ShadowToast.getTextOfLatestToast())

    private fun textsIn(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** An account the backend already knows, signed out. */
    private fun knownAccount() {
        // Creating the account also signs it in, which supplies the uid for the backend login. The
        // returned token is not kept, and signOut leaves the account known but logged out.
        auth.createUserWithEmailAndPassword(email, "secret1")
        TestServer.backend.login(auth.currentUser!!.uid, email)
        auth.signOut()
    }

    @Test
    fun signUpVerifyThenSeeCredits() {
        openAuth(signUp = true)
        type(0, email)
        type(1, "secret1")
        click(s(R.string.sign_up))
        waitFor(s(R.string.sign_up_verify_confirm))
        // Applies the code from the last verification mail sent to this address, as the mail's
        // link would.
        auth.applyActionCode(auth.sentMails.last { it.email == email && it.action == "VERIFY_EMAIL" }.code)
        click(s(R.string.sign_up_verify_confirm))
        // The test waits for the app's login to finish after the confirm, then checks that the
        // backend stored this address.
        rule.waitUntil(15_000) { UserHelper.isLoggedIn() }
        assertEquals(email, serverUser().email)
        openSettings()
        waitFor(s(R.string.settings_credits, serverUser().point))
    }

    @Test
    fun logInErrorsThenPasswordReset() {
        knownAccount()
        val page = openAuth(signUp = false) as ComponentActivity
        type(0, email)
        // The button stays disabled while the password field is empty.
        node(s(R.string.login)).assertIsNotEnabled() // the password is empty
        logIn("wrong-pass")
        rule.waitUntil(10_000) { s(R.string.invalid_credential_tip) in toasts() }
        assertFalse(UserHelper.isLoggedIn())

        click(s(R.string.forgot_password))
        // A fresh address that was never registered, so the reset must report account_not_found.
        type(0, "nobody${System.nanoTime()}@example.com")
        click(s(R.string.reset_password))
        waitFor(s(R.string.account_not_found))
        type(0, email)
        click(s(R.string.reset_password))
        waitFor(s(R.string.reset_password_verify_hint))
        assertTrue(auth.sentMails.any { it.email == email && it.action == "PASSWORD_RESET" })

        // back to the reset page and again within 30 s: the wait tip
        rule.runOnUiThread { page.onBackPressedDispatcher.onBackPressed() }
        // A second send within 30 seconds of the first must show the wait tip formatted with 30.
        // until() idles the looper, so the Task listener that posts the toast gets to run.
        click(s(R.string.reset_password))
        until(10_000) { s(R.string.send_email_wait_tip, 30) in toasts() }
    }

    @Test
    fun googleSignInTakesTheFailurePath() {
        openSettings()
        waitFor(s(R.string.settings_log_in))
        click(s(R.string.settings_log_in))
        waitFor(s(R.string.continue_with_google))
        click(s(R.string.continue_with_google))
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        // The Google intent is answered with RESULT_CANCELED and no data, which drives the app's
        // failure path.
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        rule.waitUntil(10_000) { s(R.string.login_failed) in toasts() }
        assertFalse(UserHelper.isLoggedIn())
    }

    @Test
    fun settingsRenameAvatarRedeemAndLinks() {
        loggedIn()
        val user = serverUser()
        // Takes the first redeem code the backend knows, along with the points it adds.
        val (code, points) = TestServer.backend.redeemCodes.entries.first().toPair()
        val before = user.point
        val first = openSettings()
        waitFor(s(R.string.settings_credits, before))
        click(s(R.string.redeem_code))
        type(0, code)
        click(s(R.string.redeem))
        // Waits for the server's points and the page closing together.
        until(10_000) { user.point == before + points && first.isFinishing } // a redeemed code closes the page

        val settings = openSettings()
        // Each link must start an activity whose data is exactly the listed URI;
        // nextStartedActivity pops one start per click.
        for ((link, url) in listOf(R.string.terms_of_use to AppConstants.TERMS_OF_USE_URL,
            R.string.privacy_policy to AppConstants.PRIVACY_POLICY_URL, R.string.join_community to "https://telegram.example/join")) {
            click(s(link))
            assertEquals(Uri.parse(url), shadowOf(app).nextStartedActivity.data)
        }
        until(15_000) { shows(s(R.string.settings_credits, user.point)) } // the redeemed credits shown
        click(s(R.string.settings_credits, user.point)) // the account page
        click(s(R.string.change_user_name))
        type(0, "Neo")
        // Among the dialog's clickable nodes, the text field is left out, and the rightmost
        // remaining button is clicked as the confirm.
        val buttons = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes()
        rule.onNode(same(buttons.filter { SemanticsActions.SetText !in it.config }
            .maxBy { it.boundsInWindow.right })).performClick()
        rule.waitUntil(10_000) { user.nickname == "Neo" }
        waitFor("Neo") // the settings page refreshed

        click(s(R.string.change_avatar))
        // A 64-byte file with the bytes 0 to 63 is returned as the picked image through the result
        // below.
        val picked = File(app.filesDir, "picked.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val pick = shadowOf(settings).nextStartedActivityForResult
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        rule.waitUntil(10_000) { user.headImageUrl.isNotEmpty() }
    }

    /** A user logged in on this device: Firebase and the backend's token. */
    private fun loggedIn(): String {
        knownAccount()
        auth.signInWithEmailAndPassword(email, "secret1")
        // Saving the backend's token is what makes UserHelper report the user as logged in.
        UserHelper.saveToken(TestServer.backend.login(auth.currentUser!!.uid, email))
        return auth.currentUser!!.uid
    }

    private fun openAccountPage() {
        openSettings()
        val credits = s(R.string.settings_credits, serverUser().point)
        waitFor(credits)
        click(credits)
    }

    @Test
    fun logOutShowsTheAppLoggedOut() {
        loggedIn()
        openAccountPage()
        click(s(R.string.log_out))
        // Logging out must clear both the app's login and Firebase's current user.
        rule.waitUntil(10_000) { !UserHelper.isLoggedIn() && auth.currentUser == null }
        openAuth(signUp = false) // settings now offers "Log in or sign up"
        logIn("secret1")
        until(15_000) { UserHelper.isLoggedIn() }
    }

    @Test
    fun deleteAccountRemovesItOnTheServer() {
        val uid = loggedIn()
        openAccountPage()
        click(s(R.string.delete_account))
        // The first click opens the confirmation; the second confirms the deletion.
        click(s(R.string.delete))
        // the app logs out once the server's answer is back
        until(15_000) { TestServer.backend.userByUid(uid) == null && !UserHelper.isLoggedIn() }
    }
}
