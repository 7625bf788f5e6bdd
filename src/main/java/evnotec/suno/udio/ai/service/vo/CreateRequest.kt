package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * customMode: 0 instrumental, 1 with lyrics, 2 lyrics left empty.
 */
@Keep
data class CreateRequest(
    var musicType: Int = 1,
    var engineType: Int = 1,
    var includeLyrics: String = "",
    var tag: String = "",
    var title: String = "",
    var customMode: Int = 1
)
