// Stand-in for the Firebase Analytics KTX extension (`Firebase.analytics`), which is not served
// here; it hands out the logging stand-in FirebaseAnalytics.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.get()
