/*
 * Carries nullable data text plus an integer encryption key version.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class EncryptRequest(
    val data: String?,
    val encryptKeyVersion: Int
)
