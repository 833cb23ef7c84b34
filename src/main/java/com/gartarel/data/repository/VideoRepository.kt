/*
 * Turns ApiService calls into Kotlin Results for VideoViewModel. A non-2xx or bodyless HTTP reply
 * becomes an IOException in bodyOrThrow, which runCatching turns into Result.failure;
 * initializeEncryption alone lets it escape. downloadVideo copies the response stream into a file
 * on the IO dispatcher and reports percentage progress as it goes.
 */
package com.gartarel.data.repository

import android.content.Context
import android.net.Uri
import android.os.Environment

import com.gartarel.data.api.RetrofitClient
import com.gartarel.data.model.CookieValidationRequest
import com.gartarel.data.model.CookieValidationResponse
import com.gartarel.data.model.DownloadRequest
import com.gartarel.data.model.ParseRequest
import com.gartarel.data.model.VideoInfo
import com.gartarel.data.model.VideoQuality

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.File
import java.io.IOException

/**
 * Data layer behind VideoViewModel: every call takes RetrofitClient's current ApiService
 */
class VideoRepository(private val context: Context) {

    /**
     * Key exchange: a failure throws, and traffic stays plain
     */
    suspend fun initializeEncryption() {
        val key = RetrofitClient.getApiService().getEncryptionKey().bodyOrThrow()
        // This line runs only after a 2xx key reply with a body; key and iv are passed on as
        // received.
        RetrofitClient.configureEncryption(key.key, key.iv)
    }

    suspend fun parseTweetUrl(url: String, cookies: String?): Result<VideoInfo> = runCatching {
        val response = RetrofitClient.getApiService().parseTweet(ParseRequest(url, cookies)).bodyOrThrow()
        // A reply with success false, or with no data, fails with the server's message; for post 7
        // in the tests, that message is "No video found in post 7".
        response.data?.takeIf { response.success } ?: throw IOException(response.message)
    }

    /**
     * Streams the video to <tweetId>_<quality>.mp4 in the app's Movies folder
     */
    suspend fun downloadVideo(
        tweetId: String,
        quality: VideoQuality,
        cookies: String?,
        onProgress: (Int) -> Unit
    ): Result<Uri> = runCatching {
        // The request runs before any file is created, so an HTTP error, such as 404 for a missing
        // quality, fails without touching the disk.
        val body = RetrofitClient.getApiService()
            .downloadVideo(DownloadRequest(tweetId, quality.value, cookies)).bodyOrThrow()
        // getExternalFilesDir gives null when shared storage is unavailable, and internal storage
        // is used then.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
        // The same post and quality give the same name, so a repeat download overwrites the
        // earlier file.
        val file = File(dir, "${tweetId}_${quality.value}.mp4")
        withContext(Dispatchers.IO) {
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    // contentLength is -1 when the length is unknown, and then onProgress is never
                    // called.
                    val total = body.contentLength()
                    var written = 0L
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        written += count
                        // Multiplying before dividing, in Long, keeps precision: 8192 of 50000
                        // bytes gives 819200 / 50000 = 16. onProgress runs on an IO thread, not
                        // the main thread.
                        if (total > 0) onProgress((written * 100 / total).toInt())
                    }
                }
            }
        }
        Uri.fromFile(file)
    }

    suspend fun validateCookies(cookies: String): Result<CookieValidationResponse> = runCatching {
        RetrofitClient.getApiService().validateCookies(CookieValidationRequest(cookies)).bodyOrThrow()
    }

    /**
     * A 404 becomes IOException("HTTP 404"); a 2xx reply with no body fails the same way, with its
     * own code.
     */
    private fun <T> Response<T>.bodyOrThrow(): T = body()?.takeIf { isSuccessful } ?: throw IOException("HTTP ${code()}")
}
