package evnotec.suno.udio.ai.bean

import androidx.annotation.Keep

/**
 * A shop entry; shopId is the Play product id.
 */
@Keep
data class GoogleGoodBean(
    val shopId: String? = null,
    val isForever: Boolean = false,
    val isInfinitePoint: Boolean = false,
    val selected: Boolean = false
)
