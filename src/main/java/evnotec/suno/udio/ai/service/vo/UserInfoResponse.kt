/*
 * Holds one user's account record: identity, device, points, VIP state with its expiry, login time
 * and token. Most text fields are nullable, and isVip is the only field that can be reassigned
 * after construction.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class UserInfoResponse(
    val appId: Int,
    val point: Int = 0,
    val deviceKey: String?,
    val name: String?,
    val channel: String?,
    val versionCode: String?,
    val language: String?,
    val createBy: String?,
    val createTime: String?,
    val updateBy: String?,
    val updateTime: String?,
    val remark: String?,
    val status: String?,
    val userId: Int,
    val isNew: Boolean?,
    var isVip: Boolean?,
    val expireDate: Long = System.currentTimeMillis(),
    val expireTimeTips: String? = null,
    val email: String?,
    val isForever: Boolean = false,
    val region: String?,//国家地区
    val deviceInfo: String?,
    val loginTime: Long,//登录时间戳
    val userState: Int,
    val costMoney: String?,
    val hwUnionId: String?,
    val startDate: String ?,
    val token:String?,
    val operation:String?,
    val durationTime:String?,
)
