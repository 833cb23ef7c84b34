package com.gartarel.data.model

/**
 * Cookie validation response
 */
data class CookieValidationResponse(
    val valid: Boolean,
    val username: String? = null,
    val userId: String? = null,
    val message: String
)
