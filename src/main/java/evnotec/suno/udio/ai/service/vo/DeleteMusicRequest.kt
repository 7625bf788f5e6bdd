/*
 * Carries only the integer id of the music to delete.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class DeleteMusicRequest(
    val musicId: Int
)
