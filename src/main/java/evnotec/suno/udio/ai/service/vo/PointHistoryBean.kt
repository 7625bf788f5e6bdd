package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * type is a PointUsageType key; changeTime is in epoch milliseconds.
 */
@Keep
data class PointHistoryBean(
    val type: Int = 0,
    val changeTime: Long = 0,
    val price: Int = 0
)
