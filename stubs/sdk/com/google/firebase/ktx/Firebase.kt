// Stand-in for the Firebase KTX entry point (com.google.firebase.ktx.Firebase), which is not
// served here: only the object that the `Firebase.auth` / `Firebase.analytics` extensions hang on.
package com.google.firebase.ktx

object Firebase
