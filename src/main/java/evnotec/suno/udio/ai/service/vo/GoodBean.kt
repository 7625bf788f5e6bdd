/*
 * One purchasable product for display: the Play Billing ProductDetails with name, description and
 * price in micros (4990000 is 4.99). It also carries mutable flags for selection and badges, and a
 * sort key.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep
import com.android.billingclient.api.ProductDetails

@Keep
data class GoodBean(
    var productDetail: ProductDetails?,
    val name: String,
    val desc: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String?,
    val priceDes:String,
    var selected: Boolean = false,
    var showFlag: Boolean = false,
    var isInfinitePoint: Boolean = false,
    var isForever: Boolean = false,
    var sort: Long = 0
)
