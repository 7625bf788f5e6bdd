package evnotec.suno.udio.ai.utils

import java.text.SimpleDateFormat
import java.util.Locale
import evnotec.suno.udio.ai.utils.sp.PrefsHelper

object ImpressionTracker {
    const val lastShownDateKey = "last_shown_date_key"
    const val showCountKey = "show_count"
    const val lifetimeImpressionsKey = "lifetime_impressions"
    fun getLifetimeImpressions(): Int {
        // A missing or empty value counts as 1. Non-numeric text makes toInt throw
        // NumberFormatException.
        return PrefsHelper.getString(null, lifetimeImpressionsKey,"1").let { if(it.isNullOrEmpty()) 1  else it.toInt()}
    }

    // Method to increment impressions shown today
    fun incrementShowCount() {
        // Does not look at the date. The count goes back to 0 only inside shouldShowToday.
        val showCount = PrefsHelper.getInt(null, showCountKey, 0)
        Logger.logWarn("incrementShowCount showCount:$showCount")
        PrefsHelper.putInt(showCountKey, showCount+1)

    }

    // Method to check if another impression is allowed today
    fun shouldShowToday(): Boolean {
        // The day follows the device clock and time zone, so changing either can start a new day.
        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(System.currentTimeMillis())

        val lastShownDate = PrefsHelper.getString(null, lastShownDateKey,"")
        var showCount = PrefsHelper.getInt(null, showCountKey, 0)


        // Reset count if it's a new day

        if (currentDate != lastShownDate) {
            // Also runs on first use, when no date is stored. With a limit of 2, two increments
            // make this false until the date changes.
            PrefsHelper.putString(lastShownDateKey,currentDate)
            PrefsHelper.putInt(showCountKey, 0)
            showCount = 0
        }
        Logger.logWarn("currentDate:$currentDate lastShownDate:$lastShownDate showCount:$showCount")
        // Return true if showCount is less than lifetimeImpressions
        return showCount < getLifetimeImpressions()
    }

    // Method to update lifetimeImpressions

    fun setLifetimeImpressions(count: String) {


        PrefsHelper.putString(lifetimeImpressionsKey, count)

    }
}
