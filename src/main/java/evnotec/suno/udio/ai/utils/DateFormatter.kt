/*
 * Formats a positive millisecond timestamp as day-month-year in the default locale, and returns an
 * empty string for zero or negative values.
 */
package evnotec.suno.udio.ai.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期格式化
 */
object DateFormatter {

    fun formatDate(timestamp: Long): String {
        if (timestamp <= 0L) return ""
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }
}
