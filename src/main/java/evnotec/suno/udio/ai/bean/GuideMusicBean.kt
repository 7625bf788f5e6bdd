package evnotec.suno.udio.ai.bean

import androidx.annotation.Keep

/**
 * A newbie-guide song; name is "Mood+Style". coverId and the audio fields are filled on the device.
 */
@Keep
data class GuideMusicBean(
    val name: String = "",
    val style: String? = null,
    val lyrics: String? = null,
    var coverId: Int = 0,
    var audioName: String? = null,
    var audioPath: String? = null
)
