/*
 * Exercises each in-app shop against the TestServer backend and a Play Billing double. Every test
 * signs up a fresh account, opens a shop from a bare host activity, picks a good, pays, and checks
 * the orders and balances the server records. The billing double answers unpaid unless told
 * otherwise, so attempt returns the unpaid order it left behind. Tests then make Play report that
 * order paid or owned and check that the server verified it.
 */
package evnotec.suno.udio.ai.purchases

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.BuyPointActivity
import evnotec.suno.udio.ai.ui.activity.CoverPurchaseActivity
import evnotec.suno.udio.ai.ui.activity.CreditsUsageHistoryActivity
import evnotec.suno.udio.ai.ui.activity.LifetimeMembershipPurchaseActivity
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.activity.VocalSeparationPurchaseActivity
import evnotec.suno.udio.ai.ui.view.LifetimeDialog
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.ImpressionTracker
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast
import evnotec.suno.udio.ai.stubs.play.PlayBillingDouble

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
        UserHelper.saveUserInfo(runBlocking { ApiClient.createApiService().getUserInfo() }!!.data)
        user = TestServer.backend.userByUid(uid)
    }

    /** Waits, running the main looper (lifecycle/view-model coroutines resume there), until the condition holds. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    /**
     * sub matches part of a node's text, for prices shown inside longer labels.
     */
    private fun waitForText(text: String, sub: Boolean = false) =
        waitFor { compose.onAllNodes(hasText(text, substring = sub)).fetchSemanticsNodes().isNotEmpty() }

    /** The stand-in's test price of a good: $n.99, n its place in the server's list. */
    private fun price(shopId: String) = "$" + (TestServer.backend.goods.indexOfFirst { it.shopId == shopId } + 1) + ".99"

    /**
     * Kept so that each attempt's shop can be closed before the next one opens.
     */
    private lateinit var shop: ActivityScenario<Activity>

    /** Opens a shop as the app opens it, waits for the good's price, picks it and pays; Play answers unpaid. */
    private fun attempt(open: (Context) -> Unit, shopId: String, pick: String?, pay: String, failure: Int): BackendServer.Order {
        // A bare ComponentActivity acts as the caller. The shop's start call only records an
        // intent on it, which is then launched as a real scenario.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        open(host)
        shop = ActivityScenario.launch(shadowOf(host).nextStartedActivity)
        waitForText(price(shopId), sub = true)
        // pick is the label of a good to tap in shops that need a choice; null means none is
        // tapped.
        pick?.let { compose.onNodeWithText(it).performClick() }
        // MemberActivity's button sits below its scrolled goods list.
        compose.onNodeWithText(pay).apply { if (pay == "Subscribe") performScrollTo() }.performClick()
        // The failure text on screen shows that the unpaid result reached the shop.
        waitForText(app.getString(failure))
        // All tests share the server, so this user's newest order is the one just made.
        return TestServer.backend.orders.values.last { it.userId == user.id }
    }

    private fun attemptCredits() = attempt({ it.startActivity(Intent(it, BuyPointActivity::class.java)) },
        "evnotec.300credits", "300 Credits", app.getString(R.string.confirm), R.string.please_try_again)

    @Test
    fun eachShopListsServerGoodsAndUnpaidAttemptShowsTheCodesMessage() {
        val payNow = app.getString(R.string.pay_now)
        // Runs five shops in turn. Each lambda returns its unpaid order, and its shop is closed
        // before the next opens, so only one shop is on screen at a time.
        listOf<() -> BackendServer.Order>(
            { attempt({ LifetimeMembershipPurchaseActivity.start(it, 55) }, "evnotec.pro.lifetime", null, payNow, R.string.pay_failed) },
            { attemptCredits() },
            { attempt({ MemberActivity.start(it) }, "evnotec.pro.30days.subscribe", "Pro 30 days", "Subscribe", R.string.pay_failed) },
            { attempt({ CoverPurchaseActivity.launch(it) }, "evnotec.template.1", null, "Continue", R.string.pay_failed) },
            { attempt({ VocalSeparationPurchaseActivity.launch(it) }, "evnotec.separate.10", null, payNow, R.string.purchaseFailed) },
        ).map { it().also { shop.close() } }.forEach { assertFalse(it.productId, it.paid) }
        // No attempt changed any balance: points stay at the starting value and both other
        // balances stay at zero.
        assertEquals(listOf(BackendServer.START_POINTS, 0, 0), listOf(user.point, user.templatePoint, user.separatePoint))
        assertFalse(user.isVip())
    }

    @Test
    fun completedPurchaseIsVerifiedAndCreditsRise() {
        val order = attemptCredits()
        // The double reports the order paid for this package; the server must then verify it and
        // add the 300 credits.
        PlayBillingDouble.pay(order, user, app.packageName)
        waitFor { order.paid }
        assertEquals(BackendServer.START_POINTS + 300, user.point)
    }

    @Test
    fun lifetimeBoughtBySubscriberShowsCancelSubscriptionNotice() {
        user.subscribed = true
        // The subscription expires one day later: 86,400,000 ms is 24 hours.
        user.expireTime = System.currentTimeMillis() + 86_400_000L
        val order = attempt({ LifetimeMembershipPurchaseActivity.start(it, 55) }, "evnotec.pro.lifetime", null,
            app.getString(R.string.pay_now), R.string.pay_failed)
        // MainActivity is running when the payment lands, and the cancel-subscription notice is
        // expected there.
        ActivityScenario.launch(MainActivity::class.java)
        PlayBillingDouble.pay(order, user, app.packageName)
        waitForText(app.getString(R.string.cancelSubscriptionTitle))
        assertTrue(user.forever)
    }

    @Test
    fun restoreSaysSoWithNothingThenVerifiesWhatPlayHolds() {
        val order = attempt({ VocalSeparationPurchaseActivity.launch(it) }, "evnotec.separate.10", null,
            app.getString(R.string.pay_now), R.string.purchaseFailed)
        // First pass: nothing is owned, so restore fails and the order stays unpaid. Second pass:
        // Play holds the purchase, so restore succeeds and the order is marked paid.
        for ((owned, toast) in listOf(false to R.string.purchaseFailed, true to R.string.purchaseSucceeded)) {
            if (owned) PlayBillingDouble.own(order, user, app.packageName)
            // Reset so that the wait only sees the toast from this restore tap.
            ShadowToast.reset()
            compose.onNodeWithText(app.getString(R.string.restore)).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast())
            assertEquals(owned, order.paid)
        }
        // The verified restore must have credited separation points.
        assertTrue(user.separatePoint > 0)
    }

    @Test
    fun lifetimePopupCountsTowardsDailyLimit() {
        // With one impression stored, the popup may still show today; showing it once more must
        // reach the limit.
        ImpressionTracker.setLifetimeImpressions("1")
        assertTrue(ImpressionTracker.shouldShowToday())
        // LifetimeDialog is composed directly in a bare activity, so its own display records the
        // impression.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { LifetimeDialog(MemberViewModel(), 55, {}, {}) }
        waitForText(app.getString(R.string.lifetime_no_thanks))
        compose.waitForIdle()
        assertFalse(ImpressionTracker.shouldShowToday())
    }

    @Test
    fun creditsHistoryListsServerRecords() {
        // Two server records: a spend of 10 and a purchase of 300, each expected under its own
        // label in the history list.
        user.records.add(mapOf("type" to 1, "changeTime" to 0L, "price" to -10))
        user.records.add(mapOf("type" to 4, "changeTime" to 0L, "price" to 300))
        ActivityScenario.launch(CreditsUsageHistoryActivity::class.java)
        waitForText(app.getString(R.string.pointUsageMakeASong))
        compose.onNodeWithText(app.getString(R.string.pointUsageSoraPointPurchase)).assertExists()
        compose.onNodeWithText(app.getString(R.string.pointPrice, 300)).assertExists()
    }
}
