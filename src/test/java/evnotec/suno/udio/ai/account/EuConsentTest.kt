package evnotec.suno.udio.ai.account

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The EU privacy consent: the main screen of a user the server places in Europe asks once. */
@RunWith(RobolectricTestRunner::class)
class EuConsentTest {
    init {
        TestServer.start().continent = "Europe"
    }

    /**
     * The rule's default effect dispatcher is unconfined: the screen's collector would take the
     * region's answer on the view model's IO thread and write it while the main thread still composes
     * the first frame, and that change was lost (the dialog never showed). A standard test dispatcher
     * hands it to the main thread, as the app's own dispatcher does.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

    @After
    fun restore() {
        TestServer.backend.continent = "North America"
    }

    /**
     * Reads the screen after moving the main looper on (the region's answer is handed to it) and letting
     * Compose apply the state it collected (its own snapshot notifier belongs to the first test of the JVM).
     */
    private fun shows(text: String): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rule.waitForIdle()
        return rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun consentDialogShowsOnce() {
        val title = rule.activity.getString(R.string.privacy_consent_title)
        rule.waitUntil(15_000) { shows(title) }
        rule.onNodeWithText(rule.activity.getString(R.string.privacy_consent_accept)).performClick()
        rule.waitUntil(5_000) { !shows(title) }
        Robolectric.buildActivity(MainActivity::class.java).setup() // the app started again
        rule.waitForIdle()
        assertFalse(shows(title))
    }
}
