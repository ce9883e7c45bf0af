/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, and carries
 * ciphertext and IVs as Android Base64 text. createKey and createIv turn strings into exactly 16
 * bytes each, so the cipher always runs as AES-128. One encrypt overload lets the cipher choose
 * the IV and returns it with the ciphertext. The other overload and decrypt take the IV from the
 * caller, so a value must be decrypted with the same key and IV strings that encrypted it.
 */
package jp.ad.radix.ac.model.utility

import android.util.Base64

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.HashMap

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCryptor {
    private val TAG = "AesCryptor"
    private val AES_STATUS = "AES/CBC/PKCS5Padding"
    private val ENCRYPT = "cryptor_encrypt"
    private val IV = "cryptor_iv"

    /**
     * Uses only the first 16 UTF-8 bytes of the key string. For example, a 20-character ASCII key
     * loses its last 4 characters, and a 10-character one leaves bytes 10 to 15 at zero.
     */
    private fun createKey(secretKey: String): SecretKeySpec {
        val result = ByteArray(16)
        var inputBytes: ByteArray? = null
        try {
            inputBytes = secretKey.toByteArray(Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Copy at most 16 bytes; shorter keys stay zero-padded
        val len = secretKey.length
        for (i in 0 until Math.min(len, 16)) {
            result[i] = inputBytes!![i]
        }
        return SecretKeySpec(result, "AES")
    }

    /**
     * Builds the IV the same way createKey builds the key, so IV strings longer than 16 bytes are
     * cut and shorter ones are zero-filled.
     */
    private fun createIv(secretIv: String): IvParameterSpec {
        val result = ByteArray(16)
        var inputBytes: ByteArray? = null
        try {
            inputBytes = secretIv.toByteArray(Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val len = secretIv.length
        for (i in 0 until Math.min(len, 16)) {
            result[i] = inputBytes!![i]
        }
        return IvParameterSpec(result)
    }

    /**
     * No IV is passed to init, so the provider generates one. It comes back Base64-encoded under
     * the IV map key next to the ciphertext, and the caller must keep both to decrypt. On any
     * exception the error is logged and the map is returned without the entries not yet set.
     */
    fun encrypt(key: String, value: String): Map<String, String> {
        val encryptMap = HashMap<String, String>()
        try {
            val secretKey = createKey(key)

            val cipher = Cipher.getInstance(AES_STATUS)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            val encryptedBytes = cipher.doFinal(
                value.toByteArray(charset("UTF-8")))
            val encryptValue = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
            encryptMap[ENCRYPT] = encryptValue
            val paramIvStr = Base64.encodeToString(cipher.iv, Base64.DEFAULT)
            encryptMap[IV] = paramIvStr

        } catch (e: Exception) {
            DLOG.i(e, "%s [encrypt]", TAG)
        }

        return encryptMap
    }

    fun encrypt(key: String, iv: String, value: String): String {
        // An empty plaintext returns an empty string instead of a ciphertext holding one padding
        // block.
        if (value.isEmpty()) {
            return ""
        }
        var encryptStr = ""
        try {
            val secretKey = createKey(key)
            val secretIv = createIv(iv)
            val cipher = Cipher.getInstance(AES_STATUS)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, secretIv)
            val encryptedBytes = cipher.doFinal(
                value.toByteArray(charset("UTF-8")))
            encryptStr = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            DLOG.i(e, "%s [encrypt]", TAG)
        }

        return encryptStr
    }

    @Throws(BadPaddingException::class)
    fun decrypt(key: String, iv: String, value: String): String {
        if (value.isEmpty()) {
            return ""
        }
        var decryptStr = ""
        try {
            val secretKey = createKey(key)
            val secretIv = createIv(iv)
            val cipher = Cipher.getInstance(AES_STATUS)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, secretIv)
            val decryptedBytes = cipher.doFinal(
                Base64.decode(value, Base64.DEFAULT))
            decryptStr = String(decryptedBytes, Charsets.UTF_8)

        } catch (e: BadPaddingException) {
            throw e
        } catch (e: Exception) {
            DLOG.i(e, "%s [decrypt]", TAG)
        }

        return decryptStr
    }

}
