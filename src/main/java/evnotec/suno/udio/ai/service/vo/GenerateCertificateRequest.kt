/*
 * Certificate request fields: music id as text, a name, generation type.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class GenerateCertificateRequest(
    val musicId: String,
    val name: String,
    val generateType: Int
)
