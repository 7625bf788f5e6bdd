/*
 * Encrypts a JSON string with Triple DES in CBC mode with PKCS5 padding and returns the result as
 * Base64 without line breaks. The key comes from the UTF-8 bytes of desKey, and the IV from the
 * eight bytes of ivSeed, so a decryptor needs the same seed. Any exception is printed and gives an
 * empty string.
 */
package evnotec.suno.udio.ai.utils

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec

object TripleDesEncryptor {
    fun encrypt(rawRequestJson: String, ivSeed: Long, desKey: String): String {
        try {
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            val factory = SecretKeyFactory.getInstance("DESede")
            val key = factory.generateSecret(DESedeKeySpec(desKey.toByteArray(StandardCharsets.UTF_8)))

            // The IV is eight bytes, the DES block size. A seed of 1 gives seven zero bytes
            // followed by 0x01.
            val ivBuffer = ByteBuffer.allocate(8)
            ivBuffer.order(ByteOrder.BIG_ENDIAN)
            ivBuffer.putLong(ivSeed)
            val iv = ivBuffer.array()

            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
            val encryptedBytes = cipher.doFinal(rawRequestJson.toByteArray(StandardCharsets.UTF_8))
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
