// Stand-in for the Firebase Auth KTX extension (`Firebase.auth`), which is not served here; it
// hands out the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
