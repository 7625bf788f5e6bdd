/*
 * Runs a one-time membership purchase: onCreate shows LifetimePurchaseScreen and wires its back,
 * restore and pay callbacks, and startPurchase carries out the sale. A purchase moves through
 * three steps in order. An order is created through GoogleBillingManager.createOrder, then the
 * billing flow starts with the profile id that call returned, and on success the purchase is
 * consumed before the user refresh events go out. Loading and error state live in MemberViewModel,
 * so every step reports to the screen only through showLoading and showError. Analytics and
 * tracker events are logged at order creation, at the payment result and at consumption.
 */
package evnotec.suno.udio.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.service.vo.VerifyShopOrder
import evnotec.suno.udio.ai.ui.presentation.LifetimePurchaseScreen
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.FacebookEventTracker

class LifetimeMembershipPurchaseActivity : BaseActivity() {
    /**
     * Passed as pageName to the page view and to every order, pay and consumption event logged
     * here.
     */
    private val pageName = "lifetime_pro_page"
    private val viewModel by viewModels<MemberViewModel>()

    companion object {
        const val GOOD_TYPE = "goodType"
        // The goodType given here is read back in onCreate under the GOOD_TYPE key and handed to
        // the screen.
        fun start(context: Context, goodType: Int) {
            context.startActivity(
                Intent(context, LifetimeMembershipPurchaseActivity::class.java)
                    .putExtra(GOOD_TYPE, goodType)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the caller passed no GOOD_TYPE extra, the type falls back to 55.
        val goodType = intent.getIntExtra(GOOD_TYPE, 55)
        setContent {
            LifetimePurchaseScreen(
                memberViewModel = viewModel,
                type = goodType,
                onBack = {
                    finish()
                },
                onRestore = {
                    viewModel.restorePurchases()
                },
                onStartPay = { bean ->
                    startPurchase(bean)
                }
            )
        }
        AnalyticsLogger.logPageView(pageName = pageName)
    }

    private fun startPurchase(item: GoodBean) {
        // Without a logged-in user the screen closes instead of creating an order. A missing uid,
        // product detail or product id stops the purchase the same way but leaves the screen open.
        if (!UserHelper.isLoggedIn()) {
            finish()
            return
        }
        val uid = UserHelper.getUid() ?: return
        val productDetail = item.productDetail ?: return
        val productId = productDetail.productId ?: return
        // Loading is switched on before the coroutine starts, so each exit below must turn it off
        // again. The exception handler does this for anything thrown by createOrder or startPay.
        showLoading(true)
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            showLoading(false)
        }
        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
            //创建订单
            val orderInfo = GoogleBillingManager.createOrder(productId)
            AnalyticsLogger.logCreateOrder(productId, productType = "pro", pageName = pageName)
            FacebookEventTracker.logPurchase("CreditsInitiatedCheckout", item)
            // Without a non-empty profile id from createOrder the flow stops with
            // create_order_failed before any payment UI is opened.
            val obfuscatedAccountId = orderInfo?.obfuscatedProfileId
            if (obfuscatedAccountId.isNullOrEmpty()) {
                showError(getString(R.string.create_order_failed))
                showLoading(false)
                return@launch
            }
            val productType = item.productDetail?.productType ?: return@launch
            // Results arrive here after startPay. Each callback relaunches in lifecycleScope on
            // Dispatchers.Main before it touches the view model.
            val payListener = object : GoogleBillingManager.OnPayResultListener {
                override fun payFailed(errorCode: Int, message: String) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        showLoading(false)
                        // A user cancel only hides loading and logs the cancel event. Any other
                        // code also logs a failed pay and shows pay_failed.
                        if (errorCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                            AnalyticsLogger.logPayOrder(
                                productId,
                                productType = "pro",
                                result = false,
                                pageName = pageName
                            )
                            showError(getString(R.string.pay_failed))
                        }
                        FacebookEventTracker.logPurchase("CreditsPurchaseCancelled", item)
                    }
                }

                override fun paySuccess(purchase: Purchase) {
                    AnalyticsLogger.logPayOrder(
                        productId,
                        productType = "pro",
                        result = true,
                        pageName = pageName
                    )
                    FacebookEventTracker.logPurchase("CreditsPurchaseSuccessful", item)
                    // This handler is separate because a throw during consumption counts as a
                    // failed verification, so it shows purchase_verify_failed as well as hiding
                    // loading.
                    val exceptionHandler = CoroutineExceptionHandler { _, t ->
                        t.printStackTrace()
                        showError(getString(R.string.purchase_verify_failed))
                        showLoading(false)
                    }
                    // The last VerifyShopOrder field is 0 for INAPP products and 1 for any other
                    // type, for example SUBS. Only the first product id of the purchase is sent.
                    lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
                        //消耗订单
                        val result = GoogleBillingManager.consumeProduct(
                            VerifyShopOrder(
                                purchase.products[0],
                                purchase.purchaseToken,
                                purchase.orderId ?: "",
                                purchase.purchaseTime,
                                if (productType != BillingClient.ProductType.INAPP) 1 else 0
                            )
                        )
                        // Loading is cleared as soon as consumption returns, whatever the result.
                        showLoading(false)
                        if (result) {
                            AnalyticsLogger.logConsumptionOrder(
                                productId,
                                productType = "pro",
                                result = true,
                                pageName = pageName
                            )
                            showToast(
                                this@LifetimeMembershipPurchaseActivity,
                                getString(R.string.purchase_successful)
                            )
                            //购买成功之后刷新用户
                            EventBus.getInstance().post(String::class.java, "event_refresh_user", "event_refresh_user")
                            // Posted only after a successful consumption and after the refresh
                            // event. It is keyed by String and carries its own name as the
                            // payload.
                            EventBus.getInstance().post(String::class.java, "event_purchased_lifetime_membership", "event_purchased_lifetime_membership")
                            finish()
                        } else {
                            // On a false result the screen stays open, so the error stays visible
                            // and the user can try again.
                            showError(getString(R.string.purchase_verify_failed))
                            AnalyticsLogger.logConsumptionOrder(
                                productId,
                                productType = "pro",
                                result = false,
                                pageName = pageName
                            )
                        }
                    }
                }
            }
            // item.productDetail was already checked non-null at the top. The uid and the profile
            // id from createOrder are passed in along with the listener that receives the outcome.
            GoogleBillingManager.startPay(
                this@LifetimeMembershipPurchaseActivity,
                item.productDetail!!,
                uid,
                obfuscatedAccountId,
                payListener
            )
        }
    }

    /**
     * The loading state is only a view model flag, which the Compose screen reads.
     */
    private fun showLoading(loading: Boolean) {
        viewModel.setShowFlag(loading)
    }

    /**
     * The message defaults to null and is forwarded to the view model as is.
     */
    private fun showError(failedMsg: String? = null) {
        viewModel.showError(failedMsg)
    }
}
