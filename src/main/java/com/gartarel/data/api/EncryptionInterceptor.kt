/*
 * Encrypts JSON POST bodies and decrypts JSON responses inside the OkHttp chain while CryptoUtils
 * has a key; without one, requests and responses pass untouched. A POST body that parses as a JSON
 * object is replaced by {"encrypted": ciphertext}, and anything else, or any failure, sends the
 * original request. On the way back, a JSON response with an "encrypted" string has that entry
 * replaced by the decrypted object's fields, and any failure returns a copy of the body as
 * received.
 */
package com.gartarel.data.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gartarel.data.CryptoUtils
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

class EncryptionInterceptor : Interceptor {
    
    companion object {
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
        private val gson = Gson()
    }
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        
        if (!CryptoUtils.isKeyConfigured()) {
            return chain.proceed(originalRequest)
        }
        
        val encryptedRequest = processRequest(originalRequest)
        val response = chain.proceed(encryptedRequest)
        
        return processResponse(response)
    }
    
    private fun processRequest(originalRequest: Request): Request {
        // Only POST bodies are encrypted, so GET calls such as the key and thumbnail requests go
        // out unchanged.
        if (originalRequest.method != "POST") return originalRequest
        
        val requestBody = originalRequest.body ?: return originalRequest
        
        val buffer = Buffer()
        requestBody.writeTo(buffer)
        val bodyString = buffer.readUtf8()
        
        // Only bodies starting with { or [ are tried; a JSON array then fails the map parse and
        // falls into the catch, sending the original request.
        if (!bodyString.startsWith("{") && !bodyString.startsWith("[")) return originalRequest
        
        return try {
            val jsonMap = gson.fromJson<Map<String, Any>>(
                bodyString,
                object : TypeToken<Map<String, Any>>() {}.type
            )
            
            val encryptedMap = CryptoUtils.encryptJson(jsonMap)
            val encryptedBody = gson.toJson(encryptedMap)
            
            originalRequest.newBuilder()
                .post(encryptedBody.toRequestBody(JSON_MEDIA_TYPE))
                .build()
        } catch (e: Exception) {
            originalRequest
        }
    }
    
    private fun processResponse(response: Response): Response {
        val contentType = response.header("Content-Type") ?: return response
        if (!contentType.contains("application/json")) return response
        
        val body = response.body ?: return response
        // string() consumes the body, so every path after this must return a new body built from
        // bodyString.
        val bodyString = body.string()
        
        // This is a substring test only, so a body that mentions "encrypted" without a top-level
        // string under that key goes on to the parse and ends at fallbackResponse.
        if (!bodyString.contains("\"encrypted\"")) {
            return response.newBuilder()
                .body(bodyString.toResponseBody(contentType.toMediaType()))
                .build()
        }
        
        // The original body has been consumed, so fallbacks carry a rebuilt copy of it
        val fallbackResponse = response.newBuilder()
            .body(bodyString.toResponseBody(contentType.toMediaTypeOrNull()))
            .build()
        
        return try {
            val jsonMap = gson.fromJson<Map<String, Any>>(
                bodyString,
                object : TypeToken<Map<String, Any>>() {}.type
            )
            
            // A non-string value under "encrypted" is not decrypted, and the copied body is
            // returned.
            val encrypted = jsonMap["encrypted"] as? String ?: return fallbackResponse
            // Example: {"encrypted":"abc"}, where abc decrypts to {"id":1}, becomes {"id":1}; the
            // replace matches only the exact text "encrypted":"abc" with no spaces, so other
            // spacing leaves the body as received.
            val decryptedJson = CryptoUtils.decrypt(encrypted)
            
            // Splice the decrypted object's fields in place of the "encrypted" entry
            val newBody = bodyString
                .replace("\"encrypted\":\"$encrypted\"", decryptedJson.removeSurrounding("{", "}"))
                .toResponseBody(JSON_MEDIA_TYPE)
            
            response.newBuilder()
                .body(newBody)
                .build()
        } catch (e: Exception) {
            fallbackResponse
        }
    }
}
