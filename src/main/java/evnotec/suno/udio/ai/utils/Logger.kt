/*
 * Routes each logging call to one of five tagged level methods, filling in MY_TAG when no tag is
 * given; those five bodies are empty, so no argument is ever used.
 */
package evnotec.suno.udio.ai.utils

// Log calls are accepted but produce no output.
object Logger {
    const val MY_TAG = "EvnoTec"


    fun logDebugTagged(tag: String, msg: String, e: Throwable? = null) {
    }

    fun logDebug(message: String, e: Throwable? = null) {
        logDebugTagged(MY_TAG, message, e)
    }

    /**
     * Despite the name, the single argument is the message and the tag is always MY_TAG.
     */
    fun logDebugTagged(msg: String) {
        logDebugTagged(MY_TAG, msg)
    }

    fun d(msg: String) {
        logDebug(msg)
    }

    fun debug(msg: String) {
        logDebug(msg)
    }

    /**
     * Exceptions map to the error level and traces, below, to verbose; neither passes a Throwable
     * on.
     */
    fun logExceptionTagged(tag: String, msg: String) {
        logErrorTagged(tag, msg)
    }

    fun logTraceTagged(tag: String, msg: String) {
        logVerboseTagged(tag, msg)
    }

    fun logInfoTagged(tag: String, msg: String, e: Throwable? = null) {
    }

    fun logInfo(msg: String, e: Throwable? = null) {
        logInfoTagged(MY_TAG, msg, e)
    }

    fun logWarnTagged(tag: String, msg: String, e: Throwable? = null) {
    }

    fun logWarn(msg: String, e: Throwable? = null) {
        logWarnTagged(MY_TAG, msg, e)
    }

    fun logErrorTagged(tag: String, msg: String, e: Throwable? = null) {
    }

    fun logError(msg: String, e: Throwable? = null) {
        logErrorTagged(MY_TAG, msg, e)
    }

    fun logVerboseTagged(tag: String, msg: String, e: Throwable? = null) {
    }

    fun logVerbose(msg: String, e: Throwable? = null) {
        logVerboseTagged(MY_TAG, msg, e)
    }
}
