// Stand-in for Firebase Auth's GoogleAuthProvider and AuthCredential (com.google.firebase.auth),
// which are not served here: a credential that only carries the Google tokens.
package com.google.firebase.auth

open class AuthCredential internal constructor(val provider: String)

class GoogleAuthProvider private constructor() {
    companion object {
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com")
    }
}
