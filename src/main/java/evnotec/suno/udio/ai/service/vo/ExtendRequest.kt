/*
 * Request payload pointing at an audio item and a continueAt position, with optional prompt, tags
 * and title; musicType defaults to 1.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class ExtendRequest(
    var prompt: String?,
    var tags: String?,
    var title: String?,
    var musicType:Int = 1,
    var engineType: Int,
    val audioId: Int,
    val continueAt: Long
)
