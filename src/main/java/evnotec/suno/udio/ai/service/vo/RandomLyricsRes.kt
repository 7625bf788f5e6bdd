/*
 * Holds generated text, udioLyrics and a title, each possibly null.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class RandomLyricsRes(
    val text: String? = null,
    val udioLyrics: String? = null,
    val title: String? = null
)
