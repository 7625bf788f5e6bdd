// Stand-in for FirebaseUI Auth (com.firebase.ui.auth.AuthUI), which is not served here: delete()
// removes the signed-in account from the in-memory FirebaseAuth stand-in and signs out.
package com.firebase.ui.auth

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException

class AuthUI private constructor() {

    fun delete(context: Context): Task<Void> {
        val user = FirebaseAuth.getInstance().currentUser
            ?: return Tasks.forException(FirebaseAuthException("ERROR_NO_SIGNED_IN_USER", "No user currently signed in."))
        return user.delete()
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
