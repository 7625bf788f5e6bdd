/*
 * Runs the membership purchase screen. It records where it was opened from, loads the subscription
 * goods and hands MemberScreen three callbacks: close, buy and restore. A buy tap goes through
 * startPurchase, which checks login and VIP status, then creates an order, launches Google billing
 * and verifies the purchase through GoogleBillingManager.consumeProduct. On success it posts
 * refresh events on the EventBus and finishes. The fields fromGuide and pageName are set in
 * onCreate and read later by the purchase callbacks and analytics, so onCreate must run before any
 * purchase starts.
 */
package evnotec.suno.udio.ai.ui.activity

import evnotec.suno.udio.ai.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.ext.startActivitySafely
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.service.vo.VerifyShopOrder
import evnotec.suno.udio.ai.ui.presentation.MemberScreen
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.view.UserSystemContent
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.FacebookEventTracker

class MemberActivity : BaseActivity() {

    companion object {

        /**
         * The fromGuide extra is read back in onCreate. Leaving it at false marks an ordinary
         * entry, which gets the pro_purchase_page analytics and no MainActivity hand-off.
         */
        fun start(context: Context, fromGuide: Boolean = false) {
            context.startActivitySafely(
                Intent(context, MemberActivity::class.java)
                    .putExtra("fromGuide", fromGuide)
            )
        }

        const val TIMER_TIME_KEY = "timer_time"
    }

    private val memberViewModel by viewModels<MemberViewModel>()
    val userSystemViewModel by viewModels<UserSystemViewModel>()

    /**
     * Overwritten from the intent in onCreate. It picks the analytics page name and decides
     * whether leaving the screen opens MainActivity.
     */
    private var fromGuide = false
    /**
     * Assigned in onCreate. The only reads are inside the purchase flow, which starts from a
     * screen tap after onCreate has returned, so it is set by then.
     */
    private lateinit var pageName: String

    private fun reportErrorMessage(failedMsg: String? = null) {
        memberViewModel.showError(failedMsg)
    }

    /**
     * The checks run in a fixed order. A missing login shows the sign-up dialog, an existing VIP
     * closes the screen, and only then are an order and payment attempted.
     */
    private fun startPurchase(item: GoodBean) {
        val userId = UserHelper.getUserId()
        // An empty user id means nobody is signed in, so the sign-up dialog is raised instead of
        // buying.
        if (userId.isEmpty()) {
            userSystemViewModel.updateUiState {
                it.copy(isShowSignUpDialog = true)
            }
            return
        } else if (UserHelper.isVip()) {
            showToastResource(R.string.already_member)
            finish()
            return
        }
        val productDetail = item.productDetail
        // An item without product details is ignored before the loading flag is set, so nothing
        // needs resetting.
        val productId = productDetail?.productId ?: return
        setLoading(true)
        // If any step in the coroutine throws, this clears the loading flag that would otherwise
        // stay on.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            setLoading(false)
        }
        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
            val createOrderRes = GoogleBillingManager.createOrder(productId)
            AnalyticsLogger.logCreateOrder(productId, "pro", pageName)
            FacebookEventTracker.logPurchase("ProInitiatedCheckout", item)
            val orderId = createOrderRes?.obfuscatedProfileId
            if (orderId.isNullOrEmpty()) {
                reportErrorMessage(getString(R.string.create_order_failed))
                setLoading(false)
                return@launch
            }
            val productType = item.productDetail?.productType ?: return@launch
            // Billing reports its outcome through this listener, and only paySuccess continues to
            // verification.
            val callback = object : GoogleBillingManager.OnPayResultListener {
                override fun payFailed(code: Int, message: String) {
                    // UI work is moved into a Main-dispatcher coroutine on the activity's
                    // lifecycle scope.
                    lifecycleScope.launch(Dispatchers.Main) {
                        setLoading(false)
                        // A failure with code 1 skips the failed-pay log and the error message.
                        // Every failure still clears loading and logs ProPurchaseCancelled.
                        if (code != 1) {
                            AnalyticsLogger.logPayOrder(productId, "pro", false, pageName)
                            reportErrorMessage(getString(R.string.pay_failed))
                        }
                        FacebookEventTracker.logPurchase("ProPurchaseCancelled", item)
                    }
                }

                // The success events are logged as soon as billing reports the purchase, before
                // the server-side verification below.
                override fun paySuccess(purchase: Purchase) {
                    AnalyticsLogger.logPayOrder(productId, "pro", true, pageName)
                    FacebookEventTracker.logPurchase("ProPurchaseSuccessful", item)
                    // If verification throws, this shows the verify-failed error, clears loading
                    // and logs a failed consumption.
                    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                        reportErrorMessage(getString(R.string.verify_purchase_failed))
                        setLoading(false)
                        AnalyticsLogger.logConsumptionOrder(productId, "pro", false, pageName)
                    }
                    lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
                        val shopOrder = VerifyShopOrder(
                            purchase.products[0],
                            purchase.purchaseToken,
                            purchase.orderId ?: "",
                            purchase.purchaseTime,
                            // 1 for anything but one-time ("inapp") products
                            if (productType != "inapp") 1 else 0
                        )
                        val consumeResult = GoogleBillingManager.consumeProduct(shopOrder)
                        // Loading is cleared whether verification succeeds or fails.
                        setLoading(false)
                        if (consumeResult) {
                            AnalyticsLogger.logConsumptionOrder(productId, "pro", true, pageName)
                            showToast(getString(R.string.purchase_success))
                            // These events let other listeners on the bus reload the user and
                            // history data after the purchase.
                            EventBus.getDefault().post(String::class.java, "event_refresh_user", "event_refresh_user")
                            EventBus.getDefault().post(String::class.java, "event_refresh_history", "event_refresh_history")
                            // The extra lifetime event is posted only for items flagged isForever.
                            if (item.isForever) {
                                EventBus.getDefault()
                                    .post(
                                        String::class.java,
                                        "event_purchased_lifetime_membership",
                                        "event_purchased_lifetime_membership"
                                    )
                            }
                            // Coming from the guide opens MainActivity without the extra argument
                            // that the close button passes.
                            if (fromGuide) {
                                MainActivity.start(this@MemberActivity)
                            }
                            finish()
                        } else {
                            reportErrorMessage(getString(R.string.verify_purchase_failed))
                            AnalyticsLogger.logConsumptionOrder(productId, "pro", false, pageName)
                        }
                    }
                }
            }
            GoogleBillingManager.startPay(this@MemberActivity, item.productDetail!!, userId, orderId, callback)
        }
    }

    private fun setLoading(isShow: Boolean) {
        memberViewModel.setShowFlag(isShow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read before any callback or analytics branch depends on fromGuide.
        fromGuide = intent.getBooleanExtra("fromGuide", false)
        setContent {
            // Both flows are collected only while the lifecycle is active. The loading value
            // drives showDialog.
            val loading = userSystemViewModel.loading.collectAsStateWithLifecycle()
            val uiState = userSystemViewModel.uiState.collectAsStateWithLifecycle()
            Box(Modifier.background(Color.Black)) {
                // The three lambdas are, in order, the close action, the purchase of the tapped
                // item and restore purchases.
                MemberScreen(
                    memberViewModel,
                    {
                        if (fromGuide) {
                            AnalyticsLogger.logButtonClick("guide_pro_closebutton")
                            MainActivity.start(this@MemberActivity, 1)
                        }
                        finish()
                    }, {
                        if (fromGuide) {
                            AnalyticsLogger.logButtonClick("guide_pro_continuebutton")
                        }
                        startPurchase(it)
                    }, {
                        AnalyticsLogger.logButtonClick("restore_button")
                        // The restore request asks for the "subs" product type. Its result is
                        // reported through event_get_user_info_result, which is handled below.
                        memberViewModel.restorePurchases("subs", true)
                    })
                // The sign-up dialogs and the loading dialog are drawn over MemberScreen inside
                // the black Box.
                UserSystemContent(uiState.value, userSystemViewModel)
                showDialog(loading.value)
            }
        }
        // pageName follows the same fromGuide split as the page-view logs, and only the non-guide
        // entry also sends the ProPageView event.
        if (fromGuide) {
            pageName = "guide_pro_page"
            AnalyticsLogger.logPageView("guide_pro_page")
        } else {
            pageName = "pro_purchase_page"
            AnalyticsLogger.logPageView("pro_purchase_page")
            FacebookEventTracker.logEvent("ProPageView")
        }
        val skuListSubscribe = arrayListOf(
            "evnotec.pro.7days.subscribe",
            "evnotec.pro.30days.subscribe",
            "evnotec.pro.365days.subscribe"
        )
        // This fetches the subscription goods that MemberScreen shows.
        memberViewModel.loadGoods("subs", 2)

        // Observers stay registered while the activity is at least CREATED. A dismissed sign-up
        // dialog is hidden here through the view model.
        EventBus.getDefault().observe(String::class.java, this@MemberActivity, "event_dismiss_sign_up", Lifecycle.State.CREATED) {
            userSystemViewModel.hideSignUpDialog()
        }
        // javaObjectType gives the boxed java.lang.Boolean class rather than the primitive boolean
        // class, matching the boxed values that arrive on the bus.
        EventBus.getDefault()
            .observe(Boolean::class.javaObjectType, this@MemberActivity, "event_get_user_info_result", Lifecycle.State.CREATED) {
                // A true result means the user info was fetched. VIP users then go to
                // MainActivity, while others only get a not-member toast and stay.
                if (it == true) {
                    if (UserHelper.isVip()) {
                        showToastResource(R.string.already_member)
                        MainActivity.start(this@MemberActivity, 1)
                        finish()
                    } else {
                        showToastResource(R.string.not_member)
                    }
                } else {
                    showToastResource(R.string.get_user_info_failed)
                }
            }
    }
}
