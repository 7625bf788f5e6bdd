// Stand-in for Facebook App Events (com.facebook.appevents.AppEventsLogger), an ad/analytics service that
// is not rebuilt here: the events the app logs are written to the log.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import android.util.Log

class AppEventsLogger private constructor() {

    fun logEvent(eventName: String) = logEvent(eventName, null)

    fun logEvent(eventName: String, parameters: Bundle?) {
        Log.i("AppEventsLogger", "$eventName ${parameters ?: ""}")
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
