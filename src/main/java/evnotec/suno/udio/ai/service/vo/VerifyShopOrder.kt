/*
 * Carries one purchase to verify: product, purchase token, payment order, timestamp and numeric
 * type, all non-null.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class VerifyShopOrder(
    val productId: String,
    val purchaseToken: String,
    val payOrderId: String,
    val timestamp: Long,
    val type: Int
)
