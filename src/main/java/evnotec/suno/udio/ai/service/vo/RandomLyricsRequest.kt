package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * @Description: 随机歌词
 */
@Keep
data class RandomLyricsRequest(
    var prompt: String,
    var type: Int = 1
)
