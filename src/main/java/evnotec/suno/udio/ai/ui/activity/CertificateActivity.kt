/*
 * Shows a certificate page for one piece of music in Compose and, when the user asks to buy it,
 * runs a Google Play purchase before asking CertificateViewModel to generate the certificate.
 * onCreate reads the intent extras, closes the screen if the music id is missing, seeds the
 * certificate state and hands the page its back and pay callbacks. startPurchase creates a server
 * order, starts billing with that order's profile id, then verifies and consumes the purchase.
 * Only a successful consume leads to requestCertificate. The loading spinner and error messages
 * live in MemberViewModel. ownerName is set by the pay callback before startPurchase runs and is
 * read later by requestCertificate, so that order must hold.
 */
package evnotec.suno.udio.ai.ui.activity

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
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.service.vo.CreateOrderRes
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.service.vo.VerifyShopOrder
import evnotec.suno.udio.ai.ui.presentation.CertificatePage
import evnotec.suno.udio.ai.ui.viewmodel.CertificateViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.FacebookEventTracker

class CertificateActivity : BaseActivity() {

    /**
     * Page name passed to every analytics call in this activity.
     */
    private val proofPage = "proof_page"

    private val certificateViewModel: CertificateViewModel by viewModels()
    private val memberViewModel: MemberViewModel by viewModels()

    // --- 页面参数 ---
    private var musicId: String? = null
    private var generateType: Int = 0

    private var isPreview: Boolean = true      // 是否是预览模式

    /**
     * Assigned only in the onStartPay callback, just before startPurchase. requestCertificate is
     * reached only from purchase paths, so the value is already set when it is read.
     */
    private lateinit var ownerName: String  // 用于存储证书上的持有者名称

    // --- 成员变量 ---
    private var pendingMessage: String? = null

    /**
     * Errors are shown through memberViewModel, not by this activity; the message defaults to
     * null.
     */
    private fun showErrorMessage(failedMsg: String? = null) {
        memberViewModel.showError(failedMsg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        musicId = intent.getStringExtra(EXTRA_MUSIC_ID)
        generateType = intent.getIntExtra(EXTRA_GENERATE_TYPE, 0)
        // The fallback 301 matches the default in launch.
        val certificateType = intent.getIntExtra(EXTRA_CERTIFICATE_TYPE, 301)
        isPreview = intent.getBooleanExtra(EXTRA_IS_PREVIEW, true)
        // Covers both null and empty ids. The later musicId!! calls depend on this early return.
        if (musicId.isNullOrEmpty()) {
            finish()
            return
        }
        // Seeds the state before setContent, so the first composition already sees the preview
        // flag, music id and goods type.
        certificateViewModel.updateState {
            it.copy(
                isPreview = this@CertificateActivity.isPreview,
                musicId = this@CertificateActivity.musicId!!,
                generateType = this@CertificateActivity.generateType,
                certificateGoodType = certificateType
            )
        }
        setContent {
            CertificatePage(
                viewModel = certificateViewModel,
                memberViewModel = memberViewModel,
                onBack = { finish() },
                onStartPay = { goodBean, name ->
                    ownerName = name
                    startPurchase(goodBean)
                }
            )
        }
        AnalyticsLogger.logPageView(proofPage)
    }

    private fun startPurchase(item: GoodBean) {
        // A logged-out user closes the screen. A null uid, product detail or productId returns
        // quietly before the spinner is shown.
        if (!UserHelper.isLoggedIn()) {
            finish()
            return
        }
        val activity = this
        val uid = UserHelper.getUid() ?: return
        val productDetail = item.productDetail ?: return
        val productId = productDetail.productId ?: return

        // 显示加载动画
        showLoading(true)

        // If createOrder or startPay throws, the handler hides the spinner; without it the loading
        // overlay would stay up.
        lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            showLoading(false)
        }) {
            val res: CreateOrderRes? = GoogleBillingManager.createOrder(productId, musicId, generateType)
            AnalyticsLogger.logCreateOrder(productId, "proof", proofPage)
            FacebookEventTracker.logPurchase("CreditsInitiatedCheckout", item)
            val obfuscatedProfileId = res?.obfuscatedProfileId
            // With no profile id there is nothing to pay. Code 210 counts as an order already
            // completed, so the certificate is generated right away. Any other code, or a null
            // response, shows create_order_failed.
            if (obfuscatedProfileId.isNullOrEmpty()) {
                when (res?.code) {
                    210 -> {
                        showLoading(false)
                        activity.showToastResource(R.string.order_already_completed)
                        requestCertificate()
                    }
                    else -> {
                        showErrorMessage(activity.getString(R.string.create_order_failed))
                        showLoading(false)
                    }
                }
                return@launch
            }
            val productType = item.productDetail?.productType
            if (productType == null) {
                return@launch
            }
            GoogleBillingManager.startPay(activity, item.productDetail!!, uid, obfuscatedProfileId, object :
                GoogleBillingManager.OnPayResultListener {
                override fun payFailed(responseCode: Int, message: String) {
                    // Each callback moves its UI work onto Dispatchers.Main through the activity's
                    // lifecycleScope.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        showLoading(false)
                        // 1 表示用户取消支付
                        if (responseCode != 1) {
                            AnalyticsLogger.logPayOrder(productId, "proof", false, proofPage)
                            showErrorMessage(activity.getString(R.string.pay_failed))
                        }
                        FacebookEventTracker.logPurchase("CreditsPurchaseCancelled", item)
                    }
                }

                override fun paySuccess(purchase: Purchase) {
                    AnalyticsLogger.logPayOrder(productId, "proof", true, proofPage)
                    FacebookEventTracker.logPurchase("CreditsPurchaseSuccessful", item)
                    // If verifying throws, the activity flags consumeOrderFailed with the order id
                    // in member state, as the else branch below also does.
                    activity.lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                        showErrorMessage(activity.getString(R.string.consume_failed))
                        memberViewModel.updateState { state -> state.copy(consumeOrderFailed = true, unConsumeOrderId = obfuscatedProfileId) }
                        showLoading(false)
                    }) {
                        // Only the first product in the purchase is verified.
                        val purchaseProductId = purchase.products[0]
                        val purchaseToken = purchase.purchaseToken
                        // A null Play order id becomes an empty string.
                        val obfuscatedAccountId = purchase.orderId ?: ""
                        val purchaseTime = purchase.purchaseTime
                        // For example, "inapp" gives 0, while "subs" or any other type gives 1.
                        val isSubs = if (productType == "inapp") 0 else 1
                        val verifyShopOrder = VerifyShopOrder(
                            purchaseProductId,
                            purchaseToken,
                            obfuscatedAccountId,
                            purchaseTime,
                            isSubs
                        )
                        val consumeResult = GoogleBillingManager.consumeProduct(verifyShopOrder)
                        showLoading(false)
                        // Only a confirmed consume generates the certificate. On failure the
                        // loading is already hidden and the unconsumed order is recorded.
                        if (consumeResult) {
                            AnalyticsLogger.logConsumptionOrder(productId, "proof", true, proofPage)
                            activity.showToast(activity.getString(R.string.pay_success))
                            requestCertificate()
                        }else {
                            memberViewModel.updateState { state -> state.copy(consumeOrderFailed = true, unConsumeOrderId = obfuscatedProfileId) }
                            showErrorMessage(activity.getString(R.string.consume_failed))
                            AnalyticsLogger.logConsumptionOrder(productId, "proof", false, proofPage)
                        }
                    }
                }
            })
        }
    }

    private fun requestCertificate() {
        // musicId is non-null here because onCreate finishes the activity when it is null or
        // empty.
        certificateViewModel.generateCertificate(musicId!!, ownerName, generateType)
    }

    /**
     * The flag lives in memberViewModel so the Compose page can draw the loading overlay.
     */
    private fun showLoading(isShow: Boolean) {
        memberViewModel.setShowFlag(isShow)
    }

    companion object {
        private const val EXTRA_MUSIC_ID = "musicId"
        private const val EXTRA_GENERATE_TYPE = "generateType"
        private const val EXTRA_CERTIFICATE_TYPE = "certificateType"
        private const val EXTRA_IS_PREVIEW = "isPreview"   // 是否是预览模式, 默认是预览

        /**
         * 打开证书页
         */
        fun launch(context: Context, musicId: String?, generateType: Int, certificateType: Int = 301, isPreview: Boolean = true) {
            // Writes the same keys that onCreate reads. The defaults 301 and true match onCreate's
            // fallbacks, so leaving an argument out gives the same result as not passing it at
            // all.
            context.startActivity(Intent(context, CertificateActivity::class.java).apply {
                putExtra(EXTRA_MUSIC_ID, musicId)
                putExtra(EXTRA_GENERATE_TYPE, generateType)
                putExtra(EXTRA_IS_PREVIEW, isPreview)
                putExtra(EXTRA_CERTIFICATE_TYPE, certificateType)
            })
        }
    }
}
