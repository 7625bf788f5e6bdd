/*
 * RSA-encrypts a UTF-8 string with a Base64 X.509 public key and returns the ciphertext as Base64.
 */
package evnotec.suno.udio.ai.utils

import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class RsaEncryptor {
    companion object {
    fun encryptWithPublicKey(data: String, publicKeyStr: String): String? {
        var base64Encoded:String? = ""
        try {
            // 1. Decode public key from Base64
            val keyBytes: ByteArray = Base64Helper.decode(BackendSettings.orderPublicKey.ifEmpty { publicKeyStr })

            val publicKey: PublicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(keyBytes))

            // 3. Encrypt data
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            val plainBytes = data.toByteArray(Charsets.UTF_8)
            // PKCS#1 v1.5 accepts at most the key size in bytes minus 11, e.g. 245 bytes for a
            // 2048-bit key; longer input throws and lands in the catch.
            val encryptedBytes = cipher.doFinal(plainBytes)
            val base64Encrypted = Base64Helper.encode(encryptedBytes)
            base64Encoded = base64Encrypted

        } catch (e: Exception) {
            // On failure the empty string is returned
        }
        return base64Encoded
    }
    }
}
