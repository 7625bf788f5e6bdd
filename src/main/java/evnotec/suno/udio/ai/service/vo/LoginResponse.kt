package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * 登录响应数据
 */
@Keep
data class LoginResponse(val token: String)
