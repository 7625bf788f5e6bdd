/*
 * Stateless helpers, mostly extensions, for collections, null-tolerant parsing, intent launching,
 * toasts, unit conversion, formatting and system queries. The parsing helpers turn null or bad
 * input into a default instead of throwing. The intent helpers catch launch failures, and openUri
 * passes through startActivitySafely. The functions at the end only forward to the extensions
 * above under receiver-less names, and @JvmName gives a distinct JVM name wherever a top-level
 * function and an extension would otherwise compile to the same static signature.
 */
package evnotec.suno.udio.ai.ext

import evnotec.suno.udio.ai.R
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Debug
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.get
import evnotec.suno.udio.ai.ResourceIds
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

// Works on a mutable copy, so the original list is left untouched.
@JvmName("removeIf")
fun <E> List<E>.removeWhere(
    block: (E) -> Boolean
): List<E> {
    // @JvmName is needed because List and MutableList both compile to java.util.List, so this
    // function and the MutableList overload would clash on the JVM.
    return toMutableList().removeWhere(block)
}

fun <E> MutableList<E>.removeWhere(
    block: (E) -> Boolean
): MutableList<E> {

    // Removing through the iterator avoids the ConcurrentModificationException that calling
    // list.remove inside a for-loop would cause. The list is changed in place and returned for
    // chaining, e.g. [1, 2, 3, 4] with an even test becomes [1, 3].
    val iterator = iterator()

    while (iterator.hasNext()) {
        val item = iterator.next()
        if (block(item)) {
            iterator.remove()
        }
    }
    return this
}

fun <E> MutableSet<E>.removeWhere(
    block: (E) -> Boolean
): MutableSet<E> {

    // Same in-place iterator removal as the list version, returning this set.
    val iterator = iterator()

    while (iterator.hasNext()) {
        val item = iterator.next()
        if (block(item)) {
            iterator.remove()
        }
    }
    return this
}

fun Context?.startActivitySafely(intent: Intent?) {
    // A null context or a null intent makes the call a no-op.
    if (this == null || intent == null) return

    try {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and the
        // flag is added to the caller's own intent object.
        if (this !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } catch (e: Exception) {
        // Any failure, such as no matching activity, is printed and swallowed, so the caller gets
        // no signal.
        e.printStackTrace()
    }
}

fun String?.toDoubleSafe(): Double {
    // Null or empty input gives 0.0.
    if (this.isNullOrEmpty()) return 0.0

    return try {
        // Commas are stripped before parsing, so "1,234.5" gives 1234.5 and "1,5" gives 15.0;
        // anything unparsable falls back to 0.0.
        this.replace(",", "").toDouble()
    } catch (_: Exception) {
        0.0
    }
}

fun String?.toIntOrDefault(default: Int = 0): Int {
    return try {
        // Null returns default directly; a string such as "12a" or " 5" makes toInt throw, which
        // also yields default.
        this?.toInt() ?: default
    } catch (_: Exception) {
        default
    }
}

fun String?.toLongOrDefault(default: Long = 0): Long {
    return try {
        // Same rule as toIntOrDefault, for Long.
        this?.toLong() ?: default
    } catch (_: Exception) {
        default
    }
}

fun Context.showToast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, getString(resId), duration).show()
}

fun Context.showToast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.spToPx(sp: Float): Float {
    // Uses the display metrics, so the result follows the user's font scale for SP units.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp,
        resources.displayMetrics
    )
}

fun Activity.openDiscord() {
    try {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = "https://discord.example/invite".toUri()
        }
        // Launch failures, such as no app to handle the link, are swallowed silently with no
        // message to the user.
        startActivity(intent)
    } catch (_: Exception) {
    }
}

fun Activity.openTelegram() {
    try {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = "https://telegram.example/join".toUri()
        }
        // Same silent failure handling as openDiscord.
        startActivity(intent)
    } catch (_: Exception) {
    }
}

fun Context?.openUri(uriString: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, uriString.toUri()).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        // startActivitySafely makes a null receiver a no-op and catches launch failures itself.
        startActivitySafely(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun <T> List<T>?.toArrayListSafe(): ArrayList<T> {
    // Always returns a new ArrayList copy; null gives an empty one.
    return this?.let { ArrayList(it) } ?: ArrayList()
}

fun Bundle?.toSafeString(): String? {
    // Null gives an empty string, and no path here returns null despite the nullable return type.
    if (this == null) return ""

    return try {
        val builder = StringBuilder("[")

        // Output looks like [a=1, b=[x, y]], and an empty bundle gives "[]".
        val keys = keySet()
        if (keys.isNotEmpty()) {

            for (key in keys) {
                builder.append(key)
                builder.append("=")

                val value = get(key)
                // Arrays, including primitive ones such as int[], are read through
                // java.lang.reflect.Array so their elements print instead of the array's identity
                // string.
                if (value != null && value.javaClass.isArray) {
                    builder.append((0 until java.lang.reflect.Array.getLength(value)).map { java.lang.reflect.Array.get(value, it) })
                } else {
                    builder.append(value)
                }

                builder.append(", ")
            }

            // Drop the trailing ", "
            builder.delete(builder.length - 2, builder.length)
        }

        builder.append("]").toString()

    } catch (e: Exception) {
        // Any failure while reading values returns an empty string.
        e.printStackTrace()
        ""
    }
}

fun <T> List<T>?.haveSameElements(other: List<T>?): Boolean {
    // The same reference, including both being null, counts as equal.
    if (this === other) return true
    if (this == null || other == null) return false
    if (this.size != other.size) return false

    // Only membership is checked, not counts or order, so [a, a, b] and [a, b, b] compare true.
    // Each contains call scans other, so the work grows with the square of the size.
    for (i in this.indices) {
        if (!other.contains(this[i])) return false
    }
    return true
}

infix fun Int?.hasFlag(flag: Int): Boolean {
    if (this == null) return false
    // Every bit of flag must be set: 0b0110 hasFlag 0b0100 is true, 0b0110 hasFlag 0b0101 is
    // false, and a zero flag is true for any non-null value.
    return (this and flag) == flag
}

fun Context.dp(value: Float): Float {
    // Converts dp to pixels by display density, e.g. 8f at density 2.0 gives 16f.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}

fun Long.formatDuration(): String {
    // Zero or negative durations show as 00:00.
    if (this <= 0) return "00:00"
    // Minutes are not wrapped at an hour, so 3,725,000 ms prints 62:05, while 65,000 ms prints
    // 01:05.
    val minutes = TimeUnit.MILLISECONDS.toMinutes(this)
    val seconds = TimeUnit.MILLISECONDS.toSeconds(this) % 60
    return String.format("%02d:%02d", minutes, seconds)
}

fun Long.formatDate(pattern: String = "dd/MM/yyyy hh:mm a"): String {
    // Non-positive timestamps give an empty string.
    if (this <= 0) return ""

    // A new formatter is made per call because SimpleDateFormat is not thread-safe. The default
    // pattern uses a 12-hour clock with an AM/PM marker in the device locale.
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(Date(this))
}

fun ViewGroup?.getChildOrNull(index: Int): View? {
    if (this == null) return null
    // The bounds check comes first because the core-ktx get operator throws
    // IndexOutOfBoundsException for a missing child.
    if (index < 0 || index >= childCount) return null
    return this[index]
}

// Calls the hidden Debug.getMemoryInfo(int, MemoryInfo) through reflection.
fun Int.getMemoryInfoForPid(): Debug.MemoryInfo? {
    return try {
        // The receiver Int is the process id. The target method is static, so it is invoked with a
        // null target and fills the MemoryInfo passed in.
        val method = Debug::class.java.getDeclaredMethod(
            "getMemoryInfo",
            Int::class.javaPrimitiveType,
            Debug.MemoryInfo::class.java
        )
        method.isAccessible = true

        val memoryInfo = Debug.MemoryInfo()
        method.invoke(null, this, memoryInfo)

        memoryInfo
    } catch (e: Exception) {
        // Any reflection failure, including the method being absent or blocked, returns null.
        null
    }
}

fun Context.getScreenHeight(): Int {
    // Returns the size of the default display in pixels, read through the deprecated Display
    // getters.
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    @Suppress("DEPRECATION")
    return windowManager.defaultDisplay.height
}

fun Context.getScreenWidth(): Int {
    // Same as getScreenHeight, for width.
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    @Suppress("DEPRECATION")
    return windowManager.defaultDisplay.width
}

fun Context.getAppVersionName(): String {
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // A missing versionName or an unknown package falls back to "1.0.0".
        packageInfo.versionName ?: "1.0.0"
    } catch (e: PackageManager.NameNotFoundException) {
        "1.0.0"
    }
}

inline fun <T, K> Iterable<T>.groupByKey(
    crossinline keySelector: (T) -> K
): Map<K, List<T>> {
    // A linked map keeps keys in first-seen order and each list in input order, e.g. ["ab", "b",
    // "ac"] grouped by first letter gives {a=[ab, ac], b=[b]}.
    val map = linkedMapOf<K, MutableList<T>>()
    for (element in this) {
        val key = keySelector(element)
        val list = map.getOrPut(key) { mutableListOf() }
        list.add(element)
    }
    return map
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is hidden for the window that this view's token belongs to.
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

fun <T> List<T>.indexOfFirstMatch(predicate: (T) -> Boolean): Int? {
    for (i in this.indices) {
        if (predicate(this[i])) {
            return i
        }
    }
    // Returns null rather than -1 when nothing matches.
    return null
}

fun Context.isPackageInstalled(packageName: String): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, PackageManager.MATCH_DEFAULT_ONLY)
        true
    } catch (e: Exception) {
        // Any lookup failure is reported as not installed.
        false
    }
}

fun Context.isDarkMode(): Boolean {
    // Masking keeps only the night bits, so both UNDEFINED and NO give false.
    val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return currentNightMode == Configuration.UI_MODE_NIGHT_YES
}

fun File?.isEmptyOrMissing(): Boolean {
    if (this == null) return true
    if (!this.exists()) return true
    // An empty directory counts as empty, but a regular file, even of zero length, does not. If
    // list() returns null, the comparison fails and the result is false.
    if (this.isDirectory && this.list()?.size == 0) return true
    return false
}

fun String?.truncate(maxLength: Int): String? {
    // A negative limit returns the input unchanged.
    if (maxLength < 0) return this

    val str = this ?: return null
    if (str.length <= maxLength) return str

    // Keeps the first maxLength chars, e.g. "hello" with 3 gives "hel" and with 0 gives "".
    return str.substring(0, maxLength)
}

fun <E> List<E>?.takeFirst(count: Int): List<E>? {
    // A negative count returns the list unchanged.
    if (count < 0) return this
    if (this == null) return null
    if (this.size <= count) return this
    // Returns a subList view backed by this list, not a copy, so it reflects later changes to the
    // source.
    return this.subList(0, count)
}

inline fun <T> List<T>.maxOfLong(block: (T) -> Long): Long {
    // An empty list gives 0L instead of throwing, and block runs once per element.
    if (this.isEmpty()) return 0L

    var maxValue = block(this.first())
    for (i in 1 until this.size) {
        val value = block(this[i])
        if (maxValue < value) {
            maxValue = value
        }
    }
    return maxValue
}

inline fun <T> List<T>.minOfInt(block: (T) -> Int): Int {
    // An empty list gives 0 instead of throwing.
    if (this.isEmpty()) return 0

    var minValue = block(this.first())
    for (i in 1 until this.size) {
        val value = block(this[i])
        if (minValue > value) {
            minValue = value
        }
    }
    return minValue
}

fun <T> List<T>?.mergeLists(other: List<T>?): List<T>? {
    // Returns null only when both lists are null. Otherwise a null side acts as empty, and the
    // result is a new list with this list's items before other's.
    if (this == null && other == null) return null

    val result = ArrayList<T>()

    this?.let { result.addAll(it) }
    other?.let { result.addAll(it) }

    return result
}

// On key collisions the value from collision() is used; without it the first map's value is kept.
fun <K, V> Map<K, V>?.mergeMaps(
    other: Map<K, V>?,
    collision: ((V, V) -> V)? = null
): Map<K, V>? {

    // Returns null only when both maps are null.
    if (this == null && other == null) return null

    val result = LinkedHashMap<K, V>()

    // Keys of this map come first in their order, then keys new to other in other's order.
    this?.let { result.putAll(it) }

    other?.forEach { (k, v) ->
        val old = result[k]
        // A stored null value is treated as absent, so other's value replaces it. If collision
        // returns null, the earlier value stays. E.g. {a=1} with {a=2, b=3} and a summing
        // collision gives {a=3, b=3}.
        if (old == null) {
            result[k] = v
        } else if (collision != null) {
            val merged = collision(old, v)
            if (merged != null) {
                result[k] = merged
            }
        }
    }

    return result
}

fun Context.openPdf(pdfFile: File) {
    // The authority must match a FileProvider the app declares for the file's location. Otherwise
    // getUriForFile throws IllegalArgumentException, which is not caught here.
    val uri = FileProvider.getUriForFile(this, "$packageName.provider", pdfFile)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/pdf")
        // Read permission lets the viewer open the content URI, NEW_TASK allows non-Activity
        // contexts, and NO_HISTORY keeps the viewer out of the back stack.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
    }

    try {
        startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        // Only a missing viewer is handled, and it is shown as a toast.
        showToast(R.string.no_pdf_viewer)
    }
}

fun showToast(context: Context, resId: Int) = context.showToast(resId)

fun showToast(context: Context, message: CharSequence) = context.showToast(message)

fun Context.showToastResource(resId: Int) = showToast(resId)

/**
 * Renamed for the JVM because this function and Context.showToastResource would both compile to a
 * static method taking a Context and an int.
 */
@JvmName("showToastResourceFor")
fun showToastResource(context: Context, stringId: Int) = context.showToast(stringId)

fun Context.showToastRes(resId: Int) = showToast(resId)

fun showToastString(context: Context, text: String) = context.showToast(text)

/**
 * Without the rename, this function would share its JVM signature with the Context?.openUri
 * extension.
 */
@JvmName("openUriFor")
fun openUri(context: Context?, uriString: String) = context.openUri(uriString)

@JvmName("openTelegramFor")
fun openTelegram(activity: Activity) = activity.openTelegram()

/**
 * Renamed for the same reason: Long.formatDuration() compiles to a static method taking a long.
 */
@JvmName("formatDurationOf")
fun formatDuration(millis: Long): String = millis.formatDuration()

/**
 * Property form of formatDuration(), computed again on each access.
 */
val Long.formatDuration: String
    get() = formatDuration()

fun formatDate(millis: Long): String = millis.formatDate()

/**
 * Modifies and returns the same list, like removeWhere.
 */
fun <E> MutableList<E>.removeAllWhere(block: (E) -> Boolean): MutableList<E> = removeWhere(block)

/**
 * Same as toArrayListSafe, so it always returns a new list.
 */
fun <T> List<T>?.toArrayList(): ArrayList<T> = toArrayListSafe()

/**
 * Copies the non-null items into a new list, e.g. ["a", null, "b"] gives [a, b].
 */
fun List<String?>.toUploadList(): ArrayList<String> = ArrayList(filterNotNull())
