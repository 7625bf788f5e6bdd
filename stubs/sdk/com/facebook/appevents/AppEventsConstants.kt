// Stand-in for Facebook App Events' parameter names (com.facebook.appevents.AppEventsConstants).
package com.facebook.appevents

object AppEventsConstants {
    const val EVENT_PARAM_CURRENCY = "fb_currency"
    const val EVENT_PARAM_CONTENT_ID = "fb_content_id"
    const val EVENT_PARAM_CONTENT = "fb_content"
    const val EVENT_PARAM_CONTENT_TYPE = "fb_content_type"
    const val EVENT_PARAM_VALUE_TO_SUM = "_valueToSum"
}
