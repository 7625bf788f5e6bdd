package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * Session credentials for the template upload.
 */
@Keep
data class UploadToken(
    val accessKeyId: String? = null,
    val secretAccessKey: String? = null,
    val sessionToken: String? = null
)
