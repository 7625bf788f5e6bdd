/*
 * Wraps a user record for an order-verification reply; that record is nullable and reassignable.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

@Keep
data class VerifyOrderRes(
    var user: UserInfoResponse?
)
