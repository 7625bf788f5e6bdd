/*
 * Holds a single optional continent name, null by default.
 */
package evnotec.suno.udio.ai.bean

import androidx.annotation.Keep

@Keep
data class IpBean(
    val continent: String? = null
)
