/*
 * Holds one process-wide AES key and IV, decoded from Base64, and uses them for AES-CBC with PKCS5
 * padding to turn UTF-8 text into Base64 ciphertext and back. setKey must run before encrypt,
 * decrypt, encryptJson or decryptJson, each of which throws IllegalStateException otherwise.
 * clearKey zeroes and drops both arrays, returning to that unset state. The JSON helpers serialize
 * a map through GsonUtils and wrap the ciphertext under the single key "encrypted", or decrypt it
 * and parse it back into a map.
 */
package com.gartarel.data

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {
    
    private const val ALGORITHM = "AES/CBC/PKCS5Padding"
    
    /**
     * Both stay null until setKey, and isKeyConfigured is true only when both are set.
     */
    private var aesKey: ByteArray? = null
    private var aesIv: ByteArray? = null
    
    fun setKey(keyBase64: String, ivBase64: String) {
        aesKey = Base64.decode(keyBase64, Base64.NO_WRAP)
        aesIv = Base64.decode(ivBase64, Base64.NO_WRAP)
    }
    
    fun isKeyConfigured(): Boolean {
        return aesKey != null && aesIv != null
    }
    
    fun clearKey() {
        // Zeroes the bytes in place before the references are dropped.
        aesKey?.fill(0)
        aesIv?.fill(0)
        aesKey = null
        aesIv = null
    }
    
    fun encrypt(plainText: String): String {
        if (aesKey == null) throw IllegalStateException("Encryption key not set")
        if (aesIv == null) throw IllegalStateException("Encryption IV not set")
        
        // A new Cipher on each call, since a Cipher carries state between init and doFinal.
        val cipher = Cipher.getInstance(ALGORITHM)
        val secretKey = SecretKeySpec(aesKey!!, "AES")
        val ivSpec = IvParameterSpec(aesIv!!)
        
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
        
        val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }
    
    fun decrypt(encryptedText: String): String {
        if (aesKey == null) throw IllegalStateException("Encryption key not set")
        if (aesIv == null) throw IllegalStateException("Encryption IV not set")
        
        val cipher = Cipher.getInstance(ALGORITHM)
        val secretKey = SecretKeySpec(aesKey!!, "AES")
        val ivSpec = IvParameterSpec(aesIv!!)
        
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
        
        // Expects Base64 without line breaks, as encrypt produces; a wrong key or damaged input
        // can make doFinal throw.
        val encrypted = Base64.decode(encryptedText, Base64.NO_WRAP)
        val decrypted = cipher.doFinal(encrypted)
        return String(decrypted, Charsets.UTF_8)
    }
    
    /**
     * Example: {"url": "x"} becomes {"encrypted": Base64 of the AES ciphertext of its JSON text}.
     */
    fun encryptJson(data: Map<String, Any>): Map<String, String> {
        val jsonString = GsonUtils.toJson(data)
        val encrypted = encrypt(jsonString)
        return mapOf("encrypted" to encrypted)
    }
    
    fun decryptJson(encryptedData: String): Map<String, Any> {
        val jsonString = decrypt(encryptedData)
        return GsonUtils.fromJson(jsonString)
    }
}
