package com.gartarel.data.model

/**
 * Video information
 */
data class VideoInfo(
    val tweetId: String,
    val title: String? = null,
    val thumbnailUrl: String? = null,
    val duration: Int? = null,
    val variants: List<VideoVariant>,
    val author: String? = null,
    val createdAt: String? = null
)
