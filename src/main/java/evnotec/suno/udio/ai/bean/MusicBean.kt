/*
 * One song's cover, title, style and audio URL; all default null.
 */
package evnotec.suno.udio.ai.bean

import androidx.annotation.Keep

@Keep
data class MusicBean(
    val coverUrl: String? = null,
    val title: String? = null,
    val style: String? = null,
    val audioUrl: String? = null
)
