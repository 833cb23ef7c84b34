/*
 * Holds one of four download states; only Downloading and Error carry data, progress and message.
 */
package com.gartarel.data.model

/**
 * Download state
 */
sealed class DownloadState {
    object Idle : DownloadState()
    data class Downloading(val progress: Int) : DownloadState()
    object Completed : DownloadState()
    data class Error(val message: String) : DownloadState()
}
