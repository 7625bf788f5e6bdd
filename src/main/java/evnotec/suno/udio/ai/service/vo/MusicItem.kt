package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * A playable item; isLocalFile is set by the app for files on the device.
 */
@Keep
data class MusicItem(
    val id: String? = null,
    val title: String? = null,
    val tag: String? = null,
    val imageUrl: String? = null,
    val url: String? = null,
    val prompt: String? = null,
    val generateType: Int = 0,
    val artist: String? = null,
    val imageLargeUrl: String? = null,
    val imageLargeUrl2: String? = null,
    val isLocalFile: Boolean = false
)
