package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * 查询证书请求
 */
@Keep
data class QueryCertificateRequest(
    val musicId: String,
    val generateType: Int
)
