/*
 * Encrypts a string to Base64 AES ciphertext and decrypts it back, and both directions get a new
 * Cipher from the private helper. Encryption can fall back to the shared app key and turns any
 * failure into an unchecked exception. Decryption throws checked exceptions and takes the text's
 * charset from the caller.
 */
package com.syretix.weif.util.enc;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The AES encoding of request and reply bodies: AES/ECB/PKCS5 with the app key, in Base64. */
public class AES {
    public static String encrypt(String plain) {
        return encrypt(plain, CommonData.AESKey);
    }

    public static String encrypt(String plain, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data, String key, String charset) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), charset);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used directly as the AES key, so they must number 16, 24 or
        // 32, or init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
