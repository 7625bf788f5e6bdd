package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * obfuscatedProfileId is the server's order id; code and msg carry a failed reply.
 */
@Keep
data class CreateOrderRes(
    val obfuscatedProfileId: String? = null,
    val code: Int = 0,
    val msg: String? = null
)
