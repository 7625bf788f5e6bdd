package evnotec.suno.udio.ai.utils

import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaUtils {
    /**
     * RSA/ECB/PKCS1Padding with an X.509 public key given in Base64; the login key from
     * BackendSettings, when set, is used instead of the given one. Null data gives null.
     */
    fun encrypt(data: String?, publicKey: String): String? {
        if (data == null) return null
        val keyBytes = Base64Helper.decode(BackendSettings.loginPublicKey.ifEmpty { publicKey })
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64Helper.encode(cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
    }
}
