package com.gartarel.data.model

/**
 * Cookie validation request
 */
data class CookieValidationRequest(
    val cookies: String
)
