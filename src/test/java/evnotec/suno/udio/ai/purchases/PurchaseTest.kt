package evnotec.suno.udio.ai.purchases

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.BuyPointActivity
import evnotec.suno.udio.ai.ui.activity.CreditsUsageHistoryActivity
import evnotec.suno.udio.ai.ui.activity.VocalSeparationPurchaseActivity
import evnotec.suno.udio.ai.ui.view.LifetimeDialog
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.ImpressionTracker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var user: BackendServer.User

    @Before
    fun setUp() {
        TestServer.start()
        PlayBillingDouble.install(app)
        val email = "buyer${System.nanoTime()}@example.com"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        UserHelper.saveToken(TestServer.backend.login(uid, email))
        user = TestServer.backend.userByUid(uid)
    }

    /** Waits, running the main looper (lifecycle/view-model coroutines resume there), until the condition holds. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the credits shop, picks 300 credits and pays; Play answers unpaid. */
    private fun attemptCredits(): BackendServer.Order {
        ActivityScenario.launch(BuyPointActivity::class.java)
        waitForText("300 Credits")
        compose.onNodeWithText("40 Credits").assertExists()
        assertTrue(compose.onAllNodesWithText("Pro 30 days").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("300 Credits").performClick()
        compose.onNodeWithText(app.getString(R.string.confirm)).performClick()
        waitForText(app.getString(R.string.please_try_again))
        return TestServer.backend.orders.values.last { it.userId == user.id }
    }

    @Test
    fun shopListsServerGoodsAndUnpaidAttemptShowsFailure() {
        val order = attemptCredits()
        assertEquals("evnotec.300credits", order.productId)
        assertFalse(order.paid)
        assertEquals(BackendServer.START_POINTS, user.point)
    }

    @Test
    fun completedPurchaseIsVerifiedAndCreditsRise() {
        val order = attemptCredits()
        val json = JSONObject().put("orderId", "GPA.1").put("packageName", app.packageName)
            .put("productId", order.productId).put("purchaseTime", 1L).put("purchaseState", 0)
            .put("purchaseToken", "token-" + order.id).put("obfuscatedAccountId", user.uid)
            .put("obfuscatedProfileId", order.id)
        val listener = GoogleBillingManager::class.java.getDeclaredField("purchasesUpdatedListener")
            .apply { isAccessible = true }.get(GoogleBillingManager) as PurchasesUpdatedListener
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
            mutableListOf(Purchase(json.toString(), "signature")))
        waitFor { order.paid }
        assertEquals(BackendServer.START_POINTS + 300, user.point)
    }

    @Test
    fun restoreWithNothingToRestoreSaysSo() {
        ActivityScenario.launch(VocalSeparationPurchaseActivity::class.java)
        waitForText(TestServer.backend.goods.first { it.type == 201 }.desc)
        compose.onNodeWithText(app.getString(R.string.restore)).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.purchaseFailed), ShadowToast.getTextOfLatestToast())
        assertEquals(0, user.separatePoint)
    }

    @Test
    fun lifetimePopupCountsTowardsDailyLimit() {
        ImpressionTracker.setLifetimeImpressions("1")
        assertTrue(ImpressionTracker.shouldShowToday())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { LifetimeDialog(MemberViewModel(), 55, {}, {}) }
        waitForText(app.getString(R.string.lifetime_no_thanks))
        compose.waitForIdle()
        assertFalse(ImpressionTracker.shouldShowToday())
    }

    @Test
    fun creditsHistoryListsServerRecords() {
        user.records.add(mapOf("type" to 1, "changeTime" to 0L, "price" to -10))
        user.records.add(mapOf("type" to 4, "changeTime" to 0L, "price" to 300))
        ActivityScenario.launch(CreditsUsageHistoryActivity::class.java)
        waitForText(app.getString(R.string.pointUsageMakeASong))
        compose.onNodeWithText(app.getString(R.string.pointUsageSoraPointPurchase)).assertExists()
        compose.onNodeWithText(app.getString(R.string.pointPrice, 300)).assertExists()
    }
}
