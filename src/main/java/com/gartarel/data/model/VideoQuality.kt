/*
 * Pairs each quality's display string resource with a value string; HIGH's "high" equals
 * DownloadRequest's default quality.
 */
package com.gartarel.data.model

import com.gartarel.R

/**
 * Video quality options
 */
enum class VideoQuality(val stringResId: Int, val value: String) {
    HIGH(R.string.quality_high, "high"),
    MEDIUM(R.string.quality_medium, "medium"),
    LOW(R.string.quality_low, "low")
}
