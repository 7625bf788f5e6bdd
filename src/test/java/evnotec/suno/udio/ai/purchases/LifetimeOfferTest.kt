package evnotec.suno.udio.ai.purchases

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.stubs.play.PlayBillingDouble
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.LifetimeMembershipPurchaseActivity
import evnotec.suno.udio.ai.ui.activity.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The lifetime offer over MainActivity on a fresh start of a signed-in user who is not lifetime Pro. */
@RunWith(RobolectricTestRunner::class)
class LifetimeOfferTest {
    private val user: BackendServer.User

    init {
        TestServer.start()
        PlayBillingDouble.install(ApplicationProvider.getApplicationContext())
        // a fresh process: no billing client yet, so MainActivity's onResume starts the connection
        ReflectionHelpers.setStaticField(GoogleBillingManager::class.java, "billingClient", null)
        val email = "offer${System.nanoTime()}@example.com"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        UserHelper.saveToken(TestServer.backend.login(uid, email))
        user = TestServer.backend.userByUid(uid)
    }

    /** A standard test dispatcher, as in EuConsentTest: the offer's state, collected, is written on the main thread. */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

    /** Whether the screen shows the text, after moving the main looper on and letting Compose apply what it collected. */
    private fun shows(text: String): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rule.waitForIdle()
        return rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun popupShowsTheLifetimePriceAndJoinOpensTheLifetimeShopWherePayingStaysUnpaid() {
        val app = rule.activity.application
        val price = "$" + (TestServer.backend.goods.indexOfFirst { it.shopId == "evnotec.pro.lifetime" } + 1) + ".99"
        val join = app.getString(R.string.lifetime_join_price, price)
        rule.waitUntil(15_000) { shows(join) }
        rule.onNodeWithText(join).performClick()
        val shopIntent = shadowOf(app).nextStartedActivity
        assertEquals(LifetimeMembershipPurchaseActivity::class.java.name, shopIntent.component!!.className)
        assertEquals(55, shopIntent.getIntExtra(LifetimeMembershipPurchaseActivity.GOOD_TYPE, 0))
        ActivityScenario.launch<LifetimeMembershipPurchaseActivity>(shopIntent)
        rule.waitUntil(15_000) { !shows(join) && shows(price) } // the offer gone, the shop's own goods loaded
        rule.onNodeWithText(app.getString(R.string.pay_now)).performClick()
        rule.waitUntil(15_000) { shows(app.getString(R.string.pay_failed)) }
        assertFalse(user.forever)
    }
}
