/*
 * Login payload of uid and email; adId stays null unless supplied.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class LoginRequest(
    var uid: String?,
    var email: String?,
    var adId:String? = null
)
