/*
 * Pairs a template id with a music id, both plain integers.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class CreateAiMusic(
    val templateId: Int,
    val musicId: Int
)
