/*
 * Encrypts with an RSA public key, using PKCS#1 v1.5 padding. The string overload decodes a Base64
 * key, encrypts the UTF-8 bytes and returns Base64 text.
 */
package org.renmevik.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtil {
    @Throws(Exception::class)
    fun encryptByPublicKey(data: ByteArray, publicKey: ByteArray): ByteArray {
        // The key bytes must be X.509 SubjectPublicKeyInfo DER. With a 2048-bit key, PKCS#1
        // padding allows at most 256 - 11 = 245 input bytes; longer data makes doFinal throw.
        val keySpec = X509EncodedKeySpec(publicKey)
        val keyFactory = KeyFactory.getInstance("RSA")
        val key = keyFactory.generatePublic(keySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(data)
    }

    @Throws(Exception::class)
    fun encryptByPublicKey(plain: String, publicKey: String): String {
        val keyBytes = Base64.decode(publicKey, Base64.NO_WRAP)
        val plainBytes = plain.toByteArray(Charsets.UTF_8)
        val crypted = encryptByPublicKey(plainBytes, keyBytes)
        // NO_WRAP gives one line of Base64 with no line breaks.
        return Base64.encodeToString(crypted, Base64.NO_WRAP)
    }
}
