/*
 * Encrypts the first size bytes of a buffer with AES in ECB mode with PKCS5 padding, keyed by the
 * UTF-8 bytes of CommonData's key string.
 */
package com.example.bytedancebi.encrypt

import com.galtenor.kxqp.util.CommonData
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Encrypts BI uploads with the app's AES key. */
object Encryptor {
    @JvmStatic
    fun encrypt(bytes: ByteArray, size: Int): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(CommonData.AESKey.toByteArray(), "AES"))
        // Padding rounds the output up to whole 16-byte blocks: 20 bytes give 32, and exactly 16
        // bytes also give 32.
        return cipher.doFinal(bytes, 0, size)
    }
}
