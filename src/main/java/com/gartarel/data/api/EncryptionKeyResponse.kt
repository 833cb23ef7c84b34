/*
 * Parsed body of the api/key endpoint, holding the key and IV as strings.
 */
package com.gartarel.data.api

data class EncryptionKeyResponse(
    val key: String,
    val iv: String
)
