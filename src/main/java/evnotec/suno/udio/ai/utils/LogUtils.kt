/*
 * A thin entry point that passes each debug message unchanged to Logger.logDebug.
 */
package evnotec.suno.udio.ai.utils

object LogUtils {
    fun logDebug(msg: String) {
        Logger.logDebug(msg)
    }
}
