// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth), which is not served here:
// the result type of the sign-in tasks; the app reads nothing from it.
package com.google.firebase.auth

interface AuthResult
