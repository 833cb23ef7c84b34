package com.gartarel.data.model

/**
 * Download request payload
 */
data class DownloadRequest(
    val tweetId: String,
    val quality: String = "high",
    val cookies: String? = null
)
