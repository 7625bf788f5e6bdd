/*
 * Wraps android.util.Base64: encoding uses NO_WRAP, so the output has no line breaks, and decoding
 * uses the DEFAULT flags.
 */
package evnotec.suno.udio.ai.utils

import android.util.Base64

object Base64Helper {
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)

    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
