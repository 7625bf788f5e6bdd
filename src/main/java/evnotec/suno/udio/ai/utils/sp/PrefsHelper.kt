/*
 * Reads and writes single values in one private preferences file named by PREFS_NAME, whichever
 * context is passed. Writes go through apply(), so they return before the disk write ends, while
 * reads in the same process already see the new value. Missing keys return the given default, or
 * null for getString(key).
 */
package evnotec.suno.udio.ai.utils.sp

import android.content.Context
import android.content.SharedPreferences
import evnotec.suno.udio.ai.utils.AppContext

/**
 * SharedPreferences wrapper. The three-argument forms take a context first; null means the
 * application context.
 */
object PrefsHelper {
    private const val PREFS_NAME = "evnotec_prefs"

    /**
     * Every call looks the file up again by name; with a null context it needs AppContext.init to
     * have run first.
     */
    private fun prefs(context: Context? = null): SharedPreferences =
        (context ?: AppContext.getContext()).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = prefs().contains(key)

    /**
     * A null value is passed on to SharedPreferences, which removes the key, so contains(key) then
     * returns false.
     */
    fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()

    fun getString(key: String): String? = prefs().getString(key, null)

    fun getString(context: Context?, key: String, default: String?): String? =
        prefs(context).getString(key, default)

    fun putInt(key: String, value: Int) = prefs().edit().putInt(key, value).apply()

    fun getInt(context: Context?, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun putBoolean(context: Context?, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    fun getBoolean(context: Context?, key: String, default: Boolean): Boolean =
        prefs(context).getBoolean(key, default)
}
