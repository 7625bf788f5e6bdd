// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), which is not served here:
// a signed-in e-mail account of the in-memory FirebaseAuth stand-in. Like the real one it keeps
// the verified flag it had when it was last loaded; reload() refreshes it.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val email: String?,
    isEmailVerified: Boolean
) {
    var isEmailVerified: Boolean = isEmailVerified
        private set

    fun reload(): Task<Void> = auth.reload(this)

    fun sendEmailVerification(): Task<Void> = auth.sendEmailVerification(this)

    fun delete(): Task<Void> = auth.delete(this)

    internal fun refresh(verified: Boolean) {
        isEmailVerified = verified
    }
}
