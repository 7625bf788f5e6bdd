package evnotec.suno.udio.ai.ui.activity

import evnotec.suno.udio.ai.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.service.vo.VerifyShopOrder
import evnotec.suno.udio.ai.ui.presentation.VocalSeparationPurchaseContent
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.FacebookEventTracker

/** 人声分离点数购买页，复用会员购买 UI。 */
class VocalSeparationPurchaseActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen with a plain Intent that carries no extras, so callers pass no
         * product data.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, VocalSeparationPurchaseActivity::class.java))
        }
    }

    /**
     * Activity-scoped view model that is also handed to the Compose content, so loading and error
     * changes made here reach the UI.
     */
    private val viewModel: MemberViewModel by viewModels()
    private val pageName = "vocal_purchase_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            VocalSeparationPurchaseContent(
                memberViewModel = viewModel,
                onBack = { finish() },
                onRestore = { viewModel.restorePurchases() },
                onStartPay = { launchPurchase(it) },
            )
        }
        // Logs the page view once per onCreate, so a recreated activity logs it again.
        AnalyticsLogger.logPageView(pageName)
    }

    private fun launchPurchase(item: GoodBean) {
        // A logged-out user gets no message; the screen just closes.
        if (!UserHelper.isLoggedIn()) {
            finish()
            return
        }
        // A missing uid or product id returns before loading is turned on, so nothing visible
        // happens.
        val uid = UserHelper.getUid() ?: return
        val productId = item.productDetail?.productId ?: return
        setLoading(true)
        // This handler catches failures from createOrder or startPay and only clears loading, with
        // no error shown to the user.
        lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, error ->
            error.printStackTrace()
            setLoading(false)
        }) {
            val createOrderRes = GoogleBillingManager.createOrder(productId)
            // The create-order and checkout-initiated events are logged before the profile id is
            // checked, so they fire even when order creation failed.
            AnalyticsLogger.logCreateOrder(productId, "vocal", pageName)
            FacebookEventTracker.logPurchase("CreditsInitiatedCheckout", item)
            val profileId = createOrderRes?.obfuscatedProfileId
            // Both a null order response and an empty profile id count as a failed order.
            if (profileId.isNullOrEmpty()) {
                showError(getString(R.string.createOrderFailed))
                setLoading(false)
                return@launch
            }
            // startPay is called only when item.productDetail?.productType is non-null.
            item.productDetail?.productType?.let { productType ->
                GoogleBillingManager.startPay(
                    this@VocalSeparationPurchaseActivity,
                    item.productDetail!!,
                    uid,
                    profileId,
                    object : GoogleBillingManager.OnPayResultListener {
                        override fun paySuccess(purchase: Purchase) {
                            AnalyticsLogger.logPayOrder(productId, "vocal", true, pageName)
                            FacebookEventTracker.logPurchase("CreditsPurchaseSuccessful", item)
                            // Verification runs in a new coroutine on the activity scope because
                            // this callback is a plain listener method; here failures show the
                            // verify-failed message.
                            lifecycleScope.launch(
                                Dispatchers.Main +
                                    CoroutineExceptionHandler { _, error ->
                                        error.printStackTrace()
                                        showError(getString(R.string.purchaseVerifyFailed))
                                        setLoading(false)
                                    }
                            ) {
                                // If purchase.products is empty, indexing throws and the handler shows
                                // the verify-failed message.
                                val verifyShopOrder = VerifyShopOrder(
                                    purchase.products[0],
                                    purchase.purchaseToken,
                                    purchase.orderId ?: "",
                                    purchase.purchaseTime,
                                    if (productType != "inapp") 1 else 0,
                                )
                                // The second-to-last argument falls back to an empty string when
                                // Play gives no order id, and the flag is 1 for any product type
                                // other than "inapp", so "subs" gives 1. Loading is cleared before
                                // the result is checked so both branches stop it.
                                val result = GoogleBillingManager.consumeProduct(verifyShopOrder)
                                setLoading(false)
                                if (result) {
                                    AnalyticsLogger.logConsumptionOrder(productId, "vocal", true, pageName)
                                    showToast(this@VocalSeparationPurchaseActivity, getString(R.string.purchaseSucceeded))
                                    // The refresh event is posted before finish so listeners can
                                    // reload user credits.
                                    EventBus.getDefault().post(String::class.java, "event_refresh_user", "event_refresh_user")
                                    finish()
                                } else {
                                    // On a false result the screen stays open so the user sees the
                                    // error.
                                    showError(getString(R.string.purchaseVerifyFailed))
                                    AnalyticsLogger.logConsumptionOrder(productId, "vocal", false, pageName)
                                }
                            }
                        }

                        override fun payFailed(code: Int, payMsg: String) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                setLoading(false)
                                // Code 1 skips the failure log and error message, but the
                                // cancelled event below is still logged for every failure code.
                                if (code != 1) {
                                    AnalyticsLogger.logPayOrder(productId, "vocal", false, pageName)
                                    showError(getString(R.string.purchaseFailed))
                                }
                                FacebookEventTracker.logPurchase("CreditsPurchaseCancelled", item)
                            }
                        }
                    },
                )
            }
        }
    }

    /**
     * Both helpers delegate to the view model, so the UI state survives configuration changes.
     */
    private fun setLoading(isShow: Boolean) = viewModel.setShowFlag(isShow)

    private fun showError(failedMsg: String? = null) = viewModel.showError(failedMsg)
}
