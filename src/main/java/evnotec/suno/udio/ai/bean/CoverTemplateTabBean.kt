/*
 * One template tab: label, icon URL, items, and two flags defaulting to false.
 */
package evnotec.suno.udio.ai.bean

import androidx.annotation.Keep

@Keep
data class CoverTemplateTabBean(
    val name: String? = null,
    val iconUrl: String? = null,
    val items: ArrayList<CoverTemplateBean>? = null,
    val isCustom: Boolean = false,
    val isAll: Boolean = false
)
