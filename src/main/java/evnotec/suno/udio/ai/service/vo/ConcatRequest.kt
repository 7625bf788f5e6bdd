/*
 * Request payload with an audio id and engine type; musicType defaults to 1.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class ConcatRequest(
    var musicType:Int = 1,
    var engineType: Int,
    val audioId: Int
)
