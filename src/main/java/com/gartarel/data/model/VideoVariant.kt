package com.gartarel.data.model

/**
 * Video variant information
 */
data class VideoVariant(
    val url: String,
    val bitrate: Int? = null,
    val contentType: String,
    val quality: String
)
