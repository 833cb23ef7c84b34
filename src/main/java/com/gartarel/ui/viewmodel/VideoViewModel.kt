/*
 * Holds the UI state for looking up a tweet's video, downloading it and checking cookies. Each
 * piece of state is a private MutableStateFlow exposed as a read-only StateFlow. Each action
 * launches a coroutine in viewModelScope, calls the repository and maps its Result to state:
 * success fills the data flow, and failure fills errorMessage. downloadVideo depends on a
 * successful parseUrl, since it reads the tweet id from the current videoInfo. Cookies are kept in
 * state only when validation reports them valid, or when they are set directly with updateCookies.
 */
package com.gartarel.ui.viewmodel

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartarel.data.model.CookieValidationResponse
import com.gartarel.data.model.DownloadState
import com.gartarel.data.model.VideoInfo
import com.gartarel.data.model.VideoQuality
import com.gartarel.data.repository.VideoRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VideoViewModel(private val context: Context) : ViewModel() {
    /**
     * The repository is built from the same Context, and every network and file operation goes
     * through it.
     */
    private val repository = VideoRepository(context)

    init {
        // Encryption setup runs asynchronously during construction and any exception is swallowed,
        // so the view model is still created if setup fails, and later calls do not wait for it to
        // finish.
        viewModelScope.launch {
            try {
                repository.initializeEncryption()
            } catch (_: Exception) { }
        }
    }

    // UI State flows
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _videoInfo = MutableStateFlow<VideoInfo?>(null)
    val videoInfo: StateFlow<VideoInfo?> = _videoInfo.asStateFlow()

    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _inputUrl = MutableStateFlow("")
    val inputUrl: StateFlow<String> = _inputUrl.asStateFlow()

    private val _downloadedFileUri = MutableStateFlow<Uri?>(null)
    val downloadedFileUri: StateFlow<Uri?> = _downloadedFileUri.asStateFlow()

    // Cookie-related state
    private val _cookies = MutableStateFlow("")
    val cookies: StateFlow<String> = _cookies.asStateFlow()

    private val _cookieValidation = MutableStateFlow<CookieValidationResponse?>(null)
    val cookieValidation: StateFlow<CookieValidationResponse?> = _cookieValidation.asStateFlow()

    private val _isValidatingCookies = MutableStateFlow(false)
    val isValidatingCookies: StateFlow<Boolean> = _isValidatingCookies.asStateFlow()

    /**
     * Parse tweet URL and fetch video information
     */
    fun parseUrl(url: String, cookies: String? = null) {
        // Validation
        if (url.isBlank()) {
            // Blank input never reaches the repository: the error is set synchronously and the
            // loading state is left unchanged.
            _errorMessage.value = "Please enter a URL"
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            // Clearing the previous result before the call keeps a stale video from showing while
            // the new one loads or after it fails.
            _videoInfo.value = null

            // Uses the cookies argument, not the cookies flow, so callers must pass the stored
            // value themselves if they want it applied.
            repository.parseTweetUrl(url, cookies)
                .onSuccess { info ->
                    _isLoading.value = false
                    _videoInfo.value = info
                }.onFailure { e ->
                    _isLoading.value = false
                    _errorMessage.value = e.message ?: "Failed to parse URL"
                }
        }
    }

    /**
     * Download video with specified quality
     */
    fun downloadVideo(
        quality: VideoQuality = VideoQuality.HIGH,
        cookies: String? = null
    ) {
        // Without a parsed video there is no tweet id, so the call does nothing and downloadState
        // stays unchanged.
        val currentVideo = _videoInfo.value ?: return

        viewModelScope.launch {
            // Progress starts at 0 so the UI switches to the downloading view before the first
            // progress callback arrives.
            _downloadState.value = DownloadState.Downloading(0)
            _errorMessage.value = null

            repository.downloadVideo(
                tweetId = currentVideo.tweetId,
                quality = quality,
                cookies = cookies
            ) { progress ->
                _downloadState.value = DownloadState.Downloading(progress)
            }.onSuccess { uri ->
                _downloadState.value = DownloadState.Completed
                // The Uri is held apart from the Completed state, and resetDownloadState clears
                // both together.
                _downloadedFileUri.value = uri
            }.onFailure { e ->
                _downloadState.value = DownloadState.Error(e.message ?: "Download failed")
                // This may be null, unlike the Error state above, which falls back to a default
                // text.
                _errorMessage.value = e.message
            }
        }
    }

    /**
     * Validate cookies
     */
    fun validateCookies(cookies: String) {
        if (cookies.isBlank()) {
            _errorMessage.value = "Please enter cookies"
            return
        }

        viewModelScope.launch {
            _isValidatingCookies.value = true
            _errorMessage.value = null

            repository.validateCookies(cookies)
                .onSuccess { validation ->
                    _isValidatingCookies.value = false
                    _cookieValidation.value = validation
                    // Only valid cookies are stored, but an invalid response still updates
                    // cookieValidation so its message can be shown.
                    if (validation.valid) {
                        _cookies.value = cookies
                    }
                }.onFailure { e ->
                    _isValidatingCookies.value = false
                    _errorMessage.value = e.message ?: "Failed to validate cookies"
                    // A failed request is reported as an invalid result, so the UI reads the
                    // outcome from one place in every case.
                    _cookieValidation.value = CookieValidationResponse(
                        valid = false,
                        message = e.message ?: "Validation failed"
                    )
                }
        }
    }

    /**
     * Update input URL
     */
    fun updateInputUrl(url: String) {
        _inputUrl.value = url
    }

    /**
     * Update cookies
     */
    fun updateCookies(cookies: String) {
        _cookies.value = cookies
        // Dropping the old result ties a validation to the exact cookies it checked, so edited
        // cookies need a fresh check.
        _cookieValidation.value = null
    }

    /**
     * Clear error message
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Reset download state
     */
    fun resetDownloadState() {
        _downloadState.value = DownloadState.Idle
        _downloadedFileUri.value = null
    }

    /**
     * Clear all state
     */
    fun clearAll() {
        // isLoading and isValidatingCookies are not reset here, so a request still running clears
        // them when it finishes.
        _videoInfo.value = null
        _downloadState.value = DownloadState.Idle
        _errorMessage.value = null
        _inputUrl.value = ""
        _downloadedFileUri.value = null
        _cookies.value = ""
        _cookieValidation.value = null
    }
}
