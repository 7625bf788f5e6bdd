/*
 * A certificate's id and image, website and PDF links; only pdfUrl is non-nullable.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class CertificateBean(
    val certId: String? = null,
    val imageUrl: String? = null,
    val websiteUrl: String? = null,
    val pdfUrl: String = ""
)
