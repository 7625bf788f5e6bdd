/*
 * Holds one template record; the extension properties below turn its status code into one flag per
 * state, so callers never compare raw numbers.
 */
package evnotec.suno.udio.ai.bean

import androidx.annotation.Keep

/**
 * A voice template. status: 0 queued, 3 in progress, 1 succeeded, 2 failed.
 */
@Keep
data class CoverTemplateBean(
    val id: Int,
    val templateName: String?,
    val imageUrl: String?,
    val audioUrl: String?,
    val desc: String?,
    val type: Int,
    val status: Int,
    val sort: Int
)

val CoverTemplateBean.isQueued: Boolean
    get() = status == 0

val CoverTemplateBean.isProgress: Boolean
    get() = status == 3

val CoverTemplateBean.isSucceed: Boolean
    get() = status == 1

val CoverTemplateBean.isFailed: Boolean
    get() = status == 2

/**
 * A status outside 0 to 3 makes every flag false, this one included.
 */
val CoverTemplateBean.isCompleted: Boolean
    get() = isSucceed || isFailed
