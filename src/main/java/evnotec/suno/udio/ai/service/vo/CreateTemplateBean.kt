package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * externalLink and imageUrl are the uploaded S3 object keys.
 */
@Keep
data class CreateTemplateBean(
    val externalLink: ArrayList<String>,
    val imageUrl: String?,
    val title: String?,
    val type: Int
)
