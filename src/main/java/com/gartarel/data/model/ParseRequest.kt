package com.gartarel.data.model

/**
 * Parse request payload
 */
data class ParseRequest(
    val url: String,
    val cookies: String? = null
)
