/*
 * Runs the credits purchase screen: the Compose CreditsScreen reads loading and error state from
 * MemberViewModel, and its buy callback calls startCheckout. A purchase goes through three steps
 * in order: create an order with GoogleBillingManager, start Google Play billing with a result
 * listener, then on success send the purchase to consumeProduct for delivery. Loading is switched
 * on before the order is created and switched off on each path the listener or exception handlers
 * reach. Analytics and Facebook events are logged at each step.
 */
package evnotec.suno.udio.ai.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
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
import evnotec.suno.udio.ai.ui.presentation.CreditsScreen
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.FacebookEventTracker

class BuyPointActivity : BaseActivity() {
    /**
     * Passed to the page-view, create-order, pay-order and consumption analytics calls, so all
     * events from this screen share one page name.
     */
    val purchasePageName = "points_purchase_page"
    private val viewModel by viewModels<MemberViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The callbacks are, in order: close the screen, buy the chosen item, and open the
            // credits usage history.
            CreditsScreen(viewModel, {
                finish()
            }, {
                startCheckout(it)
            }, {
                val intent = Intent(this, CreditsUsageHistoryActivity::class.java)
                startActivity(intent)
            })
        }
        AnalyticsLogger.logPageView(purchasePageName)

        FacebookEventTracker.logEvent("CreditsPageView")

    }

    /**
     * A user who is not logged in gets the activity closed, with no prompt; a missing uid, product
     * detail or productId makes it return silently before loading is shown.
     */
    fun startCheckout(item: GoodBean) {
        if(UserHelper.isLoggedIn().not()){
            finish()
            return
        }
        val uid = UserHelper.getUid() ?: return
        val detail = item.productDetail ?: return

        val productId = detail.productId?:return
        // 显示loading
        setLoading(true)
        // Catches exceptions from the launched coroutine, such as a failing createOrder, and hides
        // loading; without it the spinner would stay on after a crash.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            setLoading(false)
        }

        lifecycleScope.launch(Dispatchers.Main+exceptionHandler) {
            val getOrderResult = GoogleBillingManager.createOrder(productId)

            AnalyticsLogger.logCreateOrder(productId, "credits", purchasePageName)

            FacebookEventTracker.logPurchase("CreditsInitiatedCheckout",item)

            // A null order result or an empty profile id counts as a failed order and goes to the
            // else branch.
            val obfuscatedProfileId = getOrderResult?.obfuscatedProfileId
            if(!obfuscatedProfileId.isNullOrEmpty()){
                val productType = item.productDetail?.productType?:return@launch
                val payResultListener = object : GoogleBillingManager.OnPayResultListener {
                    override fun payFailed(code: Int, message: String) {
                        // Relaunches in lifecycleScope on Main, so the UI updates run on the main
                        // thread and are dropped once the activity is destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            setLoading(false)
                            // 1: cancelled by the user
                            if (code != 1) {
                                // Only codes other than 1 (user cancel) log a failed payment and
                                // show a retry message, but the cancelled event below is logged
                                // for every failure code.
                                AnalyticsLogger.logPayOrder(productId, "credits", false, purchasePageName)

                                showFailure(getString(R.string.please_try_again))
                            }
                            // 支付取消打点
                            FacebookEventTracker.logPurchase("CreditsPurchaseCancelled",item)

                        }
                    }

                    // Payment success is logged here before delivery; whether the credits were
                    // actually granted is tracked separately by the consumption events.
                    override fun paySuccess(purchase: Purchase) {
                        //确认商品已收货 ,打点
                        AnalyticsLogger.logPayOrder(productId, "credits", true, purchasePageName)

                        FacebookEventTracker.logPurchase("CreditsPurchaseSuccessful",item)
                        // A separate handler for the delivery step: if consumeProduct throws, the
                        // user sees the delivery-failed message and loading is hidden.
                        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                            throwable.printStackTrace()
                            showFailure(getString(R.string.delivery_failed_contact_support))
                            setLoading(false)
                        }
                        //consume product
                        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
                            // Only the first product of the purchase is sent; a null orderId
                            // becomes an empty string; the last value is 0 for an "inapp" product
                            // and 1 for any other type.
                            val verifyShopOrder = VerifyShopOrder(
                                purchase.products[0],
                                purchase.purchaseToken,
                                purchase.orderId ?: "",
                                purchase.purchaseTime,
                                if (productType == "inapp") 0 else 1
                            )
                            val consumeResult =
                                GoogleBillingManager.consumeProduct(verifyShopOrder)
                            setLoading(false)
                            // A false result keeps the activity open and shows the delivery-failed
                            // message instead of finishing.
                            if (consumeResult) {
                                AnalyticsLogger.logConsumptionOrder(
                                    productId,
                                    "credits",
                                    true,
                                    purchasePageName
                                )
                                showToast(
                                    this@BuyPointActivity,
                                    getString(R.string.payment_successfully)
                                )
                                // Posts a string-keyed refresh event to the event bus; lifetime
                                // items also post a second event.
                                EventBus.getDefault()
                                    .post(String::class.java, "event_refresh_user", "event_refresh_user")
                                    if(item.isForever){
                                        EventBus.getDefault().post(String::class.java, "event_purchased_lifetime_membership", "event_purchased_lifetime_membership")
                                    }
                                finish()
                            } else {
                                showFailure(getString(R.string.delivery_failed_contact_support))
                                AnalyticsLogger.logConsumptionOrder(
                                    productId,
                                    "credits",
                                    false,
                                    purchasePageName
                                )

                            }
                        }

                    }


                }
                // 开始支付
                GoogleBillingManager.startPay(
                    this@BuyPointActivity,
                    item.productDetail!!,
                    uid,
                    obfuscatedProfileId,
                    payResultListener
                )
            } else {
                // Reached when no order or profile id came back, so billing is never started.
                showFailure(getString(R.string.failed_order_retry_notice))
                setLoading(false)
            }
        }
    }

    /**
     * Loading and error display both go through the view model, because the Compose screen reads
     * its state from there.
     */
    fun setLoading(isShow: Boolean) {
        viewModel.setShowFlag(isShow)

    }

    fun showFailure(failedMsg: String? = null) {
        viewModel.showError(failedMsg)

    }
}
