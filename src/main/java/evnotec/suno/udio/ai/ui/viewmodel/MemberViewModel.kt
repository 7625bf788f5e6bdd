/*
 * Drives the membership purchase screen. It loads purchasable items from the app's API, matches
 * each one to Play Billing product details, and publishes them with loading and error flags
 * through one StateFlow of MemberUiState. The purchase recovery paths (refreshPurchases,
 * restorePurchases and consumeOrder) each set up the billing client first and continue only when
 * that returns 0. They then run queryAndConsumeOrder and post "event_refresh_user" when it
 * succeeds. Every state change goes through mutableState, either by the atomic updateState or by
 * direct assignment, and the screen observes only the read-only uiState.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.R
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.GoogleGoodBean
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.BaseResponse
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.Logger

class MemberViewModel : ViewModel() {

    /**
     * Single source of UI state; uiState exposes it read-only to observers.
     */
    private val mutableState = MutableStateFlow(MemberUiState())
    val uiState: StateFlow<MemberUiState> = mutableState

    companion object {
        const val REQUEST_CODE_PURCHASE = 55
        const val REQUEST_CODE_RESTORE = 56

        const val RESPONSE_CODE_UNAUTHORIZED = 401

        const val RESPONSE_CODE_201 = 201

        const val RESPONSE_CODE_301 = 301
        const val RESPONSE_CODE_302 = 302
        const val RESPONSE_CODE_303 = 303

        const val SHOP_TYPE_INAPP = 1
        const val SHOP_TYPE_SUBS = 2

    }

    /**
     * Reducer passed to updateState when an operation starts: it sets loading and clears any
     * earlier error message.
     */
    private val loadingOn: (MemberUiState) -> MemberUiState = {
        it.copy(isLoading = true, failedMsg = null)
    }

    /**
     * Reducer for the end of an operation; it clears the error too, so no failure message is kept
     * once restore or consume finishes.
     */
    private val loadingOff: (MemberUiState) -> MemberUiState = {
        it.copy(isLoading = false, failedMsg = null)
    }

    // 查询并消费
    fun refreshPurchases() {
        // Exceptions in this coroutine are only printed; state and toasts are not touched, so the
        // user sees nothing.
        viewModelScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }) {
            val initResult: Int =
                GoogleBillingManager.setUpBilling(context = AppContext.getContext())
            // A result of 0 counts as successful setup; any other result skips both queries
            // without notice.
            if (initResult == 0) {
                withContext(Dispatchers.IO) {
                    // Waits five seconds before querying; delay suspends rather than blocks, so
                    // the IO switch only changes where the coroutine resumes.
                    delay(5 * 1000) //延迟5秒
                }
                // 1. 查询并消费订阅
                val querySubsSuccess: Boolean =
                    GoogleBillingManager.queryAndConsumeOrder("subs")
                // Subscriptions are handled first, then one-time items; when both succeed the
                // refresh event is posted twice.
                if (querySubsSuccess) {
                    // 刷新权益
                    EventBus.getDefault().post(String::class.java, "event_refresh_user", "event_refresh_user")
                }

                // 2. 查询并消费内购（Consumable）
                val queryInappSuccess: Boolean =
                    GoogleBillingManager.queryAndConsumeOrder("inapp")
                if (queryInappSuccess) {
                    // 刷新权益
                    EventBus.getDefault().post(String::class.java, "event_refresh_user", "event_refresh_user")
                }
            }
        }
    }

    /**
     * Turns Play Billing ProductDetails into a GoodBean. One-time items read
     * oneTimePurchaseOfferDetails; any other type reads the first pricing phase of the first
     * subscription offer. Prices are in micros, e.g. 4990000 means 4.99 in priceCurrencyCode.
     */
    private fun buildGoodBean(productType: String, item: ProductDetails): GoodBean {
        var googlePlacePrice = 0L
        var price: Long
        val priceCurrencyCode: String?
        val formattedPrice: String

        if (productType == "inapp") {
            val oneSub = item.oneTimePurchaseOfferDetails
            price = oneSub?.priceAmountMicros ?: 0
            googlePlacePrice = oneSub?.priceAmountMicros ?: 0
            priceCurrencyCode = oneSub?.priceCurrencyCode
            // When the offer details are missing, the price falls back to 0 and the currency to
            // null, and formattedPrice becomes the text "null" because toString is called on a
            // null value.
            formattedPrice = oneSub?.formattedPrice.toString()
        } else {
            // Only the first offer and its first pricing phase count, so later phases of a
            // multi-phase offer do not change the shown price.
            val theSub: ProductDetails.SubscriptionOfferDetails? = item.subscriptionOfferDetails?.getOrNull(0)
            val price1: ProductDetails.PricingPhase? = theSub?.pricingPhases?.pricingPhaseList?.getOrNull(0)
            price = price1?.priceAmountMicros ?: 0
            googlePlacePrice = price1?.priceAmountMicros ?: 0
            priceCurrencyCode = price1?.priceCurrencyCode
            formattedPrice = price1?.formattedPrice.toString()
        }

        return GoodBean(
            productDetail = item,
            name = item.name,
            desc = item.description,
            priceAmountMicros = googlePlacePrice,
            priceCurrencyCode = priceCurrencyCode,
            priceDes = formattedPrice
        )
    }

    /**
     * 异步加载选项列表
     *
     * @param productType       商品类型，inapp 或 subs
     * @param shopType          渠道类型
     */
    fun loadGoods(productType: String = "inapp", shopType: Int) {
        // Resolved once before launch, so the exception handler and the empty-response branch show
        // the same message.
        val errMsg: String = AppContext.getContext().getString(R.string.goodsLoadFailed)

        // Local handler class that captures this ViewModel's state; any uncaught exception during
        // the load empties the list, stops loading and sets the error message.
        class LoadGoodsErrorHandlerWapper(private val errorMessage: String) :
            CoroutineExceptionHandler {
            override val key = CoroutineExceptionHandler

            override fun handleException(coroutineContext: CoroutineContext, throwable: Throwable) {
                throwable.printStackTrace()

                mutableState.value = mutableState.value.copy(
                    goodList = emptyList(), isLoading = false,
                    failedMsg = errorMessage
                )
            }
        }

        // Runs on IO because it calls the network API and then the billing queries in sequence.
        viewModelScope.launch(context = Dispatchers.IO + LoadGoodsErrorHandlerWapper(errMsg)) {
            updateState { it.copy(isLoading = true) }

            val response: BaseResponse<List<GoogleGoodBean>>? =
                ApiClient.createApiService().getShopList(type = shopType)

            // A null response, a failed response and a response with no items all end in the error
            // branch below.
            if (response != null && response.isSucceed && !response.data.isNullOrEmpty()) {

                // 分别通过订阅id和商品id获取数据
                val subIds = mutableListOf<String?>()
                val ids = mutableListOf<String?>()
                // Items not marked isForever are queried with the caller's productType, while
                // isForever items are queried as one-time products. Null shopIds are kept here and
                // dropped by filterNotNull before querying.
                response.data!!.forEach {
                    if (!it.isForever) {
                        // 订阅
                        subIds.add(it.shopId)
                    } else {
                        // 商品
                        ids.add(it.shopId)
                    }
                }

                // 初始化计费客户端
                GoogleBillingManager.setUpBilling(context = AppContext.getContext())
                // Only products that Play Billing returns details for are added; a server item
                // missing from the result is left out of the list.
                val goodList = mutableListOf<GoodBean>()
                // 1. 订阅商品
                if (subIds.isNotEmpty()) {
                    // 根据商品id获取计费信息
                    val result: ProductDetailsResult? =
                        GoogleBillingManager.queryProductDetails(
                            subIds.filterNotNull(),
                            productType = productType
                        )
                    Logger.logDebug("Details:${result}")
                    // 获取计费信息成功后再加载选项列表
                    result?.productDetailsList?.forEach { it ->
                        val good: GoogleGoodBean? = response.data!!.find { gd ->
                            gd.shopId == it.productId
                        }
                        // Server flags are copied onto the bean when the product id matches;
                        // showFlag takes the same value as selected.
                        val goodBean: GoodBean = buildGoodBean(productType, it)
                        if (good != null) {
                            goodBean.selected = good.selected
                            goodBean.showFlag = good.selected
                            goodBean.isForever = good.isForever
                            goodBean.isInfinitePoint = good.isInfinitePoint
                        }

                        // 添加到列表
                        goodList.add(goodBean)
                    }
                }

                // 2. 商品
                if (ids.isNotEmpty()) {
                    // 根据商品id获取计费信息
                    val result: ProductDetailsResult? =
                        GoogleBillingManager.queryProductDetails(ids.filterNotNull())
                    // 获取计费信息成功后再加载选项列表
                    result?.productDetailsList?.forEach { it ->
                        val good: GoogleGoodBean? = response.data!!.find { gd ->
                            gd.shopId == it.productId
                        }
                        // Always built as one-time, matching how these ids were split off by
                        // isForever.
                        val goodBean: GoodBean = buildGoodBean("inapp", it)
                        if (good != null) {
                            goodBean.selected = good.selected
                            goodBean.showFlag = good.selected
                            goodBean.isForever = good.isForever
                            goodBean.isInfinitePoint = good.isInfinitePoint
                        }
                        // One-time items get sort 0, so after sorting they come before any item
                        // with a larger sort. Because sortedWith is stable, items with equal sort
                        // keep their query order.
                        goodBean.sort = 0

                        // 添加到列表
                        goodList.add(goodBean)
                    }
                }

                // 根据 sort 排序
                val sorted: List<GoodBean> = goodList.sortedWith(compareBy { it.sort })
                // Publishes the sorted list in one update, clearing loading and any earlier error.
                updateState { it.copy(goodList = sorted, isLoading = false, failedMsg = null) }
            } else {
                updateState {
                    it.copy(
                        goodList = emptyList(), isLoading = false,
                        failedMsg = errMsg
                    )
                }
            }
        }
    }

    /**
     * 恢复购买
     */
    fun restorePurchases(
        productType: String = "inapp",
        shouldSubs: Boolean = false
    ) {
        val context = AppContext.getContext()

        // On failure it resets loading and the error, then shows the billing-error toast on Main,
        // since the handler may run on another thread.
        class PurchaseErrorHandlerWapper(private val applicationContext: Context) :
            CoroutineExceptionHandler {
            override val key = CoroutineExceptionHandler

            override fun handleException(coroutineContext: CoroutineContext, throwable: Throwable) {
                throwable.printStackTrace()
                // 清除状态
                updateState(clearError)
                // 吐司
                viewModelScope.launch(Dispatchers.Main) {
                    applicationContext.showToast(R.string.billingError)
                }
            }
        }

        viewModelScope.launch(context = Dispatchers.Main + PurchaseErrorHandlerWapper(context)) {
            updateState(loadingOn)

            // 查询并消费
            val initResult: Int =
                GoogleBillingManager.setUpBilling(context = AppContext.getContext())
            // A setup result other than 0 ends the restore quietly and only turns loading off.
            if (initResult != 0) {
                updateState(loadingOff)
                return@launch
            }

            var success = false
            // 订阅商品刷新
            if (shouldSubs) {
                // inapp
                val queryAndConsume1: Boolean =
                    GoogleBillingManager.queryAndConsumeOrder("inapp")
                // Subs
                val queryAndConsume2: Boolean =
                    GoogleBillingManager.queryAndConsumeOrder("subs")
                // Both queries run before the OR, so the subscription query still runs when the
                // one-time query succeeds; success needs either one to return true.
                success = (queryAndConsume1 || queryAndConsume2)
            } else {
                // 内购商品刷新
                success = GoogleBillingManager.queryAndConsumeOrder(productType)
            }

            withContext(Dispatchers.Main) {
                if (success) {
                    EventBus.getDefault().post(String::class.java, "event_refresh_user", "event_refresh_user")
                    // context!! throws if AppContext.getContext() returned null; the handler then
                    // clears state and shows the billing-error toast.
                    context!!.showToast(R.string.purchaseSucceeded)
                } else {
                    context!!.showToast(R.string.purchaseFailed)
                }
            }

            // Reached only on normal completion; after an exception the handler's clearError does
            // the same reset.
            updateState(loadingOff)
        }
    }

    /**
     * 消费商品
     *
     * @param orderId       订单id
     * @param productType   商品类型，默认内购类型
     * @return 是否成功
     */
    suspend fun consumeOrder(
        orderId: String,
        productType: String = "inapp"
    ): Boolean {
        // Runs in the caller's coroutine, so the caller sets the thread and cancellation scope;
        // the toasts switch to Main explicitly.
        val context = AppContext.getContext()
        return try {
            updateState(loadingOn)

            // 查询并消费
            val initResult: Int =
                GoogleBillingManager.setUpBilling(context = AppContext.getContext())
            if (initResult != 0) {
                withContext(Dispatchers.Main) {
                    context!!.showToast(R.string.billingError)
                }
                // A setup failure returns false after a toast; the finally block still turns
                // loading off.
                false
            } else {
                val queryAndConsumeOrder: Boolean =
                    GoogleBillingManager.queryAndConsumeOrder(productType, orderId)

                withContext(Dispatchers.Main) {
                    if (queryAndConsumeOrder) {
                        // 通知刷新权益
                        EventBus.getDefault().post(String::class.java, "event_refresh_user", "event_refresh_user")
                        context!!.showToast(R.string.purchaseSucceeded)
                    } else {
                        context!!.showToast(R.string.purchaseFailed)
                    }
                }

                // The consume result is also the return value, so callers see the same outcome as
                // the toast.
                queryAndConsumeOrder
            }
        } catch (e: Exception) {
            // Any exception from setup, the query or the toasts ends in a billing-error toast and
            // a return of false.
            withContext(Dispatchers.Main) {
                context!!.showToast(R.string.billingError)
            }

            false
        } finally {
            // Runs on every path, including the early false and the exception case, so loading
            // never stays on.
            updateState(loadingOff)
        }
    }

    /**
     * 选择指定位置的商品
     */
    fun selectGood(position: Int) {
        // Rebuilds the list with copy so StateFlow sees a new value. At most one item is selected:
        // position 1 of three gives false, true, false, and an out-of-range position selects none.
        val list: List<GoodBean> = mutableState.value.goodList.mapIndexed { index, good ->
            good.copy(selected = (index == position))
        }

        updateState { it.copy(goodList = list, isLoading = false)  }
    }

    fun setGoodsList(newGoodsList: List<GoodBean>) {
        val selectedFlags = newGoodsList.map { it.selected }
        // Replaces the list as given, including its selected flags, and stops loading.
        mutableState.value = mutableState.value.copy(
            goodList = newGoodsList,
            isLoading  = false
        )
    }

    fun setShowFlag(isShow: Boolean = false) {
        // The flag sets isLoading directly; the default false hides the indicator.
        mutableState.value = mutableState.value.copy(isLoading = isShow)
    }

    fun updateState(update: (MemberUiState) -> MemberUiState) {
        // MutableStateFlow.update applies the function atomically and retries if another coroutine
        // changed the value in between; the direct value assignments elsewhere do not retry.
        mutableState.update(update)
    }

    /**
     * Same effect as loadingOff; used by the restore exception handler.
     */
    private val clearError: (MemberUiState) -> MemberUiState = {
        it.copy(isLoading = false, failedMsg = null)
    }

    fun showError(failedMsg: String?) {
        // Only the message changes; isLoading keeps its current value.
        mutableState.value = mutableState.value.copy(failedMsg =  failedMsg)
    }
}
