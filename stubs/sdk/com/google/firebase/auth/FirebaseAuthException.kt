// Stand-in for Firebase Auth's FirebaseAuthException (com.google.firebase.auth), which is not
// served here: an error code such as ERROR_INVALID_CREDENTIAL and a message.
package com.google.firebase.auth

open class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)
