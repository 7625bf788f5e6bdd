package evnotec.suno.udio.ai.pay

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.pay.service.PayService
import evnotec.suno.udio.ai.service.vo.CreateOrderReq
import evnotec.suno.udio.ai.service.vo.CreateOrderRes
import evnotec.suno.udio.ai.service.vo.EncryptRequest
import evnotec.suno.udio.ai.service.vo.VerifyShopOrder
import evnotec.suno.udio.ai.utils.Logger
import evnotec.suno.udio.ai.utils.NetworkUtils
import evnotec.suno.udio.ai.utils.RsaEncryptor

@Keep
object GoogleBillingManager : CoroutineScope {
    const val PAY_TAG = "GoogleBillingManager"

    /**
     * Callback for purchase outcomes; payFailed may carry a Play Billing response code or
     * CUSTOM_ERROR from exceptionHandler.
     */
    @Keep
    interface OnPayResultListener {
        fun payFailed(code: Int, message: String)
        fun paySuccess(purchase: Purchase)
    }

    /**
     * Failure code passed to payFailed by exceptionHandler, kept apart from Play Billing response
     * codes.
     */
    private const val CUSTOM_ERROR = -20000
    private const val SHOP_TYPE_SUB = 10
    /**
     * Holds only the listener from the most recent startPay, so an earlier caller stops getting
     * results once a new payment starts.
     */
    private var onPayResultListener: OnPayResultListener? = null
    /**
     * Set by initBilling, which must run before consumeProduct or createOrder; otherwise reading
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var payService: PayService
    private var billingClient: BillingClient? = null

    fun initBilling(payService: PayService) {
        this.payService = payService
    }

    /**
     * Receives results from every launched billing flow. Pending purchases are logged but reported
     * neither as success nor as failure.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult: BillingResult, list: MutableList<Purchase>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                for (purchase in list) {
                    Logger.logVerboseTagged(PAY_TAG, "purchase:$purchase")
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // A purchase with no profile id carries no server order id, so it cannot
                        // be matched to an order and is skipped.
                        if (purchase.accountIdentifiers?.obfuscatedProfileId.isNullOrEmpty()) {
                            // 非法订单
                            continue
                        }
                        onPayResultListener?.paySuccess(purchase)
                    }
                }
            } else {
                // This branch also runs when the code is OK but the list is null, so payFailed can
                // arrive with the OK code.
                onPayResultListener?.payFailed(billingResult.responseCode, billingResult.debugMessage)
                Logger.logVerboseTagged(PAY_TAG, "purchasesUpdatedListener:${billingResult.responseCode}")
            }
        }

    suspend fun setUpBilling(context: Context): Int {
        // Returns 12 before any client is built when there is no network, so callers get 12
        // instead of a Play Billing response code.
        if (!NetworkUtils.isNetworkAvailable(context)) return 12
        Logger.logVerboseTagged(PAY_TAG, "setUpBilling :${billingClient?.isReady}")
        // The client is built once and reused; later calls only reconnect it if it is not ready.
        if (billingClient == null) {
            billingClient = BillingClient
                .newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
        }
        if (billingClient?.isReady == true) return BillingClient.BillingResponseCode.OK
        // Suspends until setup finishes. Any non-OK setup code is returned as a value rather than
        // thrown.
        return suspendCancellableCoroutine<Int> { continuation ->
            billingClient?.startConnection(object :
                BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Logger.logVerboseTagged(PAY_TAG, " code is  :${billingResult.responseCode}")
                    // The isActive checks stop a second resume, for example when a disconnect
                    // arrives after setup has already resumed the coroutine.
                    if (continuation.isActive)
                        when (billingResult.responseCode) {
                            BillingClient.BillingResponseCode.OK -> continuation.resume(BillingClient.BillingResponseCode.OK)
                            else -> continuation.resume(billingResult.responseCode)
                        }
                }

                override fun onBillingServiceDisconnected() {
                    Logger.logVerboseTagged(PAY_TAG, "onBillingServiceDisconnected....")
                    if (continuation.isActive)
                        // A disconnect before setup finishes makes setUpBilling throw instead of
                        // returning a code.
                        continuation.resumeWithException(Exception("Billing service disconnected"))
                }
            })
            // If the waiting coroutine is cancelled, the pending connection is ended so it does
            // not outlive its caller.
            continuation.invokeOnCancellation {
                billingClient?.endConnection()
            }
        }
    }

    suspend fun queryProductDetails(
        productIdList: List<String>,
        productType: String = BillingClient.ProductType.INAPP
    ): ProductDetailsResult? {
        // Returns null when setUpBilling has not created a client yet.
        return withContext(Dispatchers.IO + exceptionHandler) {
            val productList = mutableListOf<QueryProductDetailsParams.Product>()
            // Every id is queried with the same productType, so in-app items and subscriptions
            // need separate calls.
            productIdList.forEach { productId ->
                productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()
                )
            }
            val productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    productList
                )
                .build()
            billingClient?.run { this.queryProductDetails(productDetailsParams) }
        }
    }

    fun startPay(
        activity: Activity,
        productDetails: ProductDetails,
        userId: String,
        externOrderId: String,
        onPayResultListener: OnPayResultListener
    ): Int? {
        // Only the first subscription offer is used. A product without offers yields an empty
        // token, which is passed on only for SUBS products.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
        this.onPayResultListener = onPayResultListener
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails).also {
                        if (productDetails.productType == BillingClient.ProductType.SUBS)
                            it.setOfferToken(offerToken)
                    }
                    .build(),
            )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(userId)
            .setObfuscatedProfileId(externOrderId)
            .build()

        val billingResult =
            billingClient?.launchBillingFlow(activity, billingFlowParams)
        // OK here only means the purchase screen was launched; the outcome arrives later in
        // purchasesUpdatedListener.
        if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.logVerboseTagged(PAY_TAG, "start pay success")
        }
        // Null means no client exists, that is, setUpBilling was not called first.
        return billingResult?.responseCode
    }


    private val job: CompletableJob = Job()

    /**
     * Coroutines launched directly on this object run on Dispatchers.Default under the shared job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * When invoked, it logs the throwable and reports it to the current listener with
     * CUSTOM_ERROR. Exceptions without a message are only logged.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { context: CoroutineContext, exception: Throwable ->
            Logger.logExceptionTagged(PAY_TAG, "Caught:${exception.message}")
            exception.message?.let {
                onPayResultListener?.payFailed(
                    CUSTOM_ERROR,
                    it
                )
            }
        }

    /**
     * Returns an empty list both when no client exists and when the query fails, so callers cannot
     * tell those cases apart from having no purchases.
     */
    suspend fun queryUnConsumeOrderByType(productType: String = BillingClient.ProductType.INAPP): List<Purchase> {
        return withContext(Dispatchers.IO + exceptionHandler) {
            billingClient?.run {
                val queryPurchasesParams =
                    QueryPurchasesParams
                        .newBuilder()
                        .setProductType(productType)
                val purchasesResult =
                    queryPurchasesAsync(queryPurchasesParams.build())
                if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                    purchasesResult.purchasesList
                else ArrayList()
            } ?: ArrayList()
        }
    }

    suspend fun queryAndConsumeOrder(
        productType: String = BillingClient.ProductType.INAPP,
        unConsumeOrderId: String? = null
    ): Boolean {
        return withContext(Dispatchers.IO + exceptionHandler) {
            // Only purchases that are PURCHASED and not yet acknowledged are considered.
            val unConsumeProductList = queryUnConsumeOrderByType(productType)
            var consumeResult = false
            unConsumeProductList.forEach { product ->
                if (product.purchaseState == Purchase.PurchaseState.PURCHASED && !product.isAcknowledged) {
                    Logger.logTraceTagged(PAY_TAG, "status:${product.purchaseState}")
                    if (product.accountIdentifiers?.obfuscatedProfileId.isNullOrEmpty()) return@forEach
                    // With an order id given, only the purchase whose profile id equals it is
                    // handled; with null or empty, the first purchase that has any profile id is
                    // handled.
                    if (unConsumeOrderId.isNullOrEmpty().not()) {
                        if (product.accountIdentifiers?.obfuscatedProfileId != unConsumeOrderId) return@forEach
                    }
                    // Only the first product of a purchase is reported to the server.
                    val productId = product.products[0]
                    val purchaseToken = product.purchaseToken
                    val orderId = product.orderId ?: ""
                    val purchaseTime = product.purchaseTime
                    // For example, a SUBS query sends 1 as the last field of VerifyShopOrder and
                    // an INAPP query sends 0. That value comes from the productType argument, not
                    // from the purchase.
                    consumeResult = consumeProduct(
                        verifyOrderReq = VerifyShopOrder(
                            productId,
                            purchaseToken,
                            orderId,
                            purchaseTime,
                            if (productType == BillingClient.ProductType.INAPP)
                                0
                            else
                                1
                        )
                    )
                    // only the first matching purchase is consumed
                    return@withContext consumeResult
                }
            }
            // Stays false when no purchase matched.
            consumeResult
        }
    }

    suspend fun consumeProduct(
        verifyOrderReq: VerifyShopOrder
    ): Boolean {
        return withContext(Dispatchers.IO + exceptionHandler) {
            val pubKey =
                "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAuxiYzaq2IENvJzauTk+GZCTFrv9j81FlNUgFx+37lmuVfSHYVditafw5XsyKpWdPTugG5443q8AP3NvfHjnnXG9QiHJEnqvA1Err8lhxTPhoa1QbcduS3KUPDnvkXxH+KZDMDlayOIMFyM5QgNNElWGxfle8UeDxYQUH5Lnt3FWCMp9XoW319kr/8nB3EWlX/eomkjKhsHJWPt9CdSMomUHcgjpYuBQMzrxm5bXMcPmqlVTztnaI59+yPLFYyphWNh5sFwdnqklOU52Vq2JU7F/4YHUiiLB3/7qRQlgrshTGLv8+Vp4QplSNTVIlMqnKJFTOvrBl/w/axQK/v+Y1uG7JZlLNRzRrCD0YshfguDq7k1Yvl2KGjwdedP5fpQikftP2wn1QXBGapRuQPOHoRcOMQ+KjbDLOfjK1oTG0+o34TDCjAkXC3+JNbykQRGXfbOxRRlecBUr/69mNpHYDZvC+sYSKotrblsatvx3BhYQbyE2hOnVWVrxYxpU2Z4CJ4/5Sm7qhHtgqbnxhO18/YQpMjJV0SZ1jOatnCgWxb8ka+kZF/S26GuASf1OxeP9njxb0eGmFFFUtw1jLWQzmtGZFBHJ+1MrNH+3kOgpGw/3I/bBS4R35LEEwfKGyeYE2ygJkKCEnyuw2n9cxdWy3W+lXE8+VBj5dY6et2c+WXq0CAwEAAQ=="
            // The request is serialized to JSON with Gson and then encrypted with the embedded
            // public key before it is sent.
            val encryptVerifyProReq = RsaEncryptor.encryptWithPublicKey(
                data = Gson().toJson(verifyOrderReq),
                publicKeyStr = pubKey
            )
            // encryptKeyVersion 1 is sent with the encrypted data. The returned Boolean reflects
            // only the server's isSucceed flag; the billing client itself is not called here.
            val res = payService.consumeOrder(
                EncryptRequest(
                    data = encryptVerifyProReq,
                    encryptKeyVersion = 1
                )
            )
            res.isSucceed
        }
    }

    suspend fun createOrder(
        productId: String,
        musicId: String? = null,
        generateType: Int = 0
    ): CreateOrderRes? {
        return withContext(Dispatchers.IO + exceptionHandler) {
            val createOrderRes =
                payService.createOrder(
                    createOrderReq = CreateOrderReq(
                        productId = productId,
                        musicId = musicId,
                        generateType = generateType
                    )
                )
            // On failure, a CreateOrderRes with a null first field carries the server's code and
            // msg, so callers must check those fields rather than expect null.
            if (createOrderRes.isSucceed)
                createOrderRes.data
            else
                CreateOrderRes(
                    null,
                    code = createOrderRes.code,
                    msg = createOrderRes.msg
                )
        }
    }
}
