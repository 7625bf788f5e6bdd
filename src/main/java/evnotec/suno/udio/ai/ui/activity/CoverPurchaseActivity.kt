/*
 * Runs the custom-voice purchase page. The Compose screen passes back close, restore and pay
 * actions, and the pay action creates a server order, starts Google Play billing, then sends a
 * successful purchase for verification and consumption. Loading and error display go through the
 * shared MemberViewModel, so the screen shows whatever state this activity sets there. If
 * consumption fails, the server order id is kept, and the restore action retries consumption
 * through the view model. A successful consumption on either path posts a refresh-user event and
 * closes the page.
 */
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
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.service.vo.VerifyShopOrder
import evnotec.suno.udio.ai.ui.presentation.CoverPurchaseScreen
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.FacebookEventTracker

/**
 * 购买页面
 */
class CoverPurchaseActivity : BaseActivity() {
    companion object {
        /**
         * Starts the page with no extras, so all product data comes from the view model and the
         * screen.
         */
        fun launch(context: Context) {
            val intent = Intent(context, CoverPurchaseActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Every analytics call here uses this label, so page view, order, payment and consumption
     * events are grouped under one page.
     */
    private val pageName = "custom_voice_purchasepage"
    private val viewModel: MemberViewModel by viewModels()
    /**
     * Set only when consumption of a paid order returns false or throws, and read by refreshUser
     * to retry. It lives only in this activity instance.
     */
    private var pendingOrderId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CoverPurchaseScreen(
                memberViewModel = viewModel,
                onClose = {
                    finish()
                },
                onRestore = {
                    refreshUser()
                },
                onStartPay = { bean ->
                    startPurchase(bean)
                }
            )
        }

        // PV统计
        AnalyticsLogger.logPageView(pageName)
    }

    private fun showErrorMessage(failedMsg: String? = null) {
        viewModel.showError(failedMsg)
    }

    /**
     * Loading is a view-model flag so the Compose screen can observe it. The failure, empty-order
     * and post-consumption paths below clear it.
     */
    private fun showLoading(isShow: Boolean) {
        viewModel.setShowFlag(isShow)
    }

    private fun startPurchase(item: GoodBean) {
        // A logged-out user just closes the page. A missing uid or product id returns silently,
        // before loading is shown.
        if (!UserHelper.isLoggedIn()) {
            finish()
            return
        }
        val uid = UserHelper.getUid() ?: return
        val productDetail = item.productDetail
        val goodId = productDetail?.productId
        if (goodId == null) {
            return
        }
        showLoading(true)
        // If createOrder or startPay throws, the exception is printed and loading is cleared so
        // the screen does not stay blocked.
        lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            showLoading(false)
        }) {
            // 先创建订单
            val res = GoogleBillingManager.createOrder(goodId)
            AnalyticsLogger.logCreateOrder(goodId, "customVoice", pageName)
            FacebookEventTracker.logPurchase("CreditsInitiatedCheckout", item)
            // A null response and a null id both become an empty string, so one isEmpty check
            // covers both.
            val orderId = res?.obfuscatedProfileId ?: ""
            if (orderId.isEmpty()) {
                showErrorMessage(getString(R.string.create_order_failed))
                showLoading(false)
                return@launch
            }
            // The product type is captured here so the success callback can choose the
            // verification type.
            val shopType = item.productDetail?.productType ?: return@launch
            val payResultListener = object : GoogleBillingManager.OnPayResultListener {
                override fun payFailed(code: Int, msg: String) {
                    // Switches to the main dispatcher before touching view-model state from the
                    // billing callback.
                    lifecycleScope.launch(Dispatchers.Main) {
                        showLoading(false)
                        // Code 1 skips the failure log and error message. Loading is still cleared
                        // and the cancelled event is still logged for every code.
                        if (code != 1) {
                            AnalyticsLogger.logPayOrder(goodId, "customVoice", false, pageName)
                            showErrorMessage(getString(R.string.pay_failed))
                        }
                        FacebookEventTracker.logPurchase("CreditsPurchaseCancelled", item)
                    }
                }

                override fun paySuccess(purchase: Purchase) {
                    AnalyticsLogger.logPayOrder(goodId, "customVoice", true, pageName)
                    FacebookEventTracker.logPurchase("CreditsPurchaseSuccessful", item)
                    // Any exception during verification is handled like a false result: an error
                    // is shown and orderId is kept for a later retry.
                    lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, e ->
                        e.printStackTrace()
                        showErrorMessage(getString(R.string.consume_failed))
                        showLoading(false)
                        pendingOrderId = orderId
                    }) {
                        // Only the first product of the purchase is verified, so the purchase must
                        // contain at least one product.
                        val googleGoodId = purchase.products[0]
                        val googlePurchaseToken = purchase.purchaseToken
                        val googleOrderId = purchase.orderId ?: ""
                        val purchaseTime = purchase.purchaseTime
                        val verifyRequest = VerifyShopOrder(
                            productId = googleGoodId,
                            purchaseToken = googlePurchaseToken,
                            payOrderId = googleOrderId,
                            timestamp = purchaseTime,
                            type = if (shopType == "inapp") 0 else 1
                        )
                        val result =
                            GoogleBillingManager.consumeProduct(verifyRequest)
                        showLoading(false)
                        if (result) {
                            AnalyticsLogger.logConsumptionOrder(
                                goodId,
                                "customVoice",
                                true,
                                pageName
                            )
                            // 消费成功，自动关闭页面
                            showToast(this@CoverPurchaseActivity, getString(R.string.purchase_success))
                            // The refresh event is posted before finish() so listeners can reload
                            // the user after the purchase.
                            EventBus.getInstance().post(String::class.java, "event_refresh_user", "event_refresh_user")
                            finish()
                        } else {
                            // 保留pendingOrderId，刷新用户信息时再次核销
                            pendingOrderId = orderId
                            showErrorMessage(getString(R.string.consume_failed))
                            AnalyticsLogger.logConsumptionOrder(
                                goodId,
                                "customVoice",
                                false,
                                pageName
                            )
                        }
                    }
                }
            }
            // 创建了订单，直接拉起支付
            GoogleBillingManager.startPay(
                activity = this@CoverPurchaseActivity,
                productDetails = item.productDetail!!,
                userId = uid,
                externOrderId = orderId,
                onPayResultListener = payResultListener
            )
        }
    }

    // 有未核销的订单时重新核销，成功后刷新用户信息并关闭页面
    private fun refreshUser() {
        // With no pending order this does nothing. If consumption returns false, the page stays
        // open and pendingOrderId is kept for another attempt.
        lifecycleScope.launch {
            val orderId = pendingOrderId ?: return@launch
            val orderResult = viewModel.consumeOrder(orderId)
            if (orderResult) {
                EventBus.getInstance().post(String::class.java, "event_refresh_user", "event_refresh_user")
                finish()
            }
        }
    }
}
