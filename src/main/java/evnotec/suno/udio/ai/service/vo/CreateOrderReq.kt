/*
 * Orders a product id, optionally for a music id; generateType defaults 0.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class CreateOrderReq(
    val productId: String,
    val musicId: String? = null,
    val generateType: Int = 0
)
