/*
 * Exercises VideoViewModel, and through it VideoRepository, against MediaApiServer. The cases are
 * a key exchange followed by an encrypted parse, a post without video, a missing quality, rejected
 * cookies and an unreachable server. Each test waits on the ViewModel's state values, because its
 * work runs asynchronously.
 */
package com.gartarel

import android.os.Environment
import com.gartarel.data.api.RetrofitClient
import com.gartarel.data.model.DownloadState
import com.gartarel.data.model.VideoQuality
import com.gartarel.ui.viewmodel.VideoViewModel
import com.gartarel.ui.viewmodel.VideoViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest : StandInServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the ViewModel and whatever its creation starts begin only at first use inside a
     * test, after startServer has pointed RetrofitClient at the server.
     */
    private val viewModel: VideoViewModel by lazy { VideoViewModelFactory(app).create(VideoViewModel::class.java) }

    @Test
    fun keyExchangeThenParseThroughEncryptedReplies() {
        // Only creates the ViewModel; the wait that follows expects creation alone to configure
        // encryption.
        viewModel
        waitFor { RetrofitClient.isEncryptionConfigured() }
        viewModel.parseUrl("https://post.example/someone/status/42")
        waitFor { viewModel.videoInfo.value != null }
        assertEquals("someone", viewModel.videoInfo.value!!.author)
        assertEquals(listOf("high"), viewModel.videoInfo.value!!.variants.map { it.quality })
    }

    @Test
    fun urlWithoutVideoGivesTheServerMessage() {
        // MediaApiServer has no file for post 7, so it answers with success false and this
        // message.
        viewModel.parseUrl("https://post.example/someone/status/7")
        waitFor { viewModel.errorMessage.value != null }
        assertEquals("No video found in post 7", viewModel.errorMessage.value)
    }

    @Test
    fun missingQualityFailsAndWritesNoFile() {
        viewModel.parseUrl("https://post.example/someone/status/42")
        waitFor { viewModel.videoInfo.value != null }
        // The folder holds only 42_high.mp4, so the download request gets a 404 and no file is
        // created.
        viewModel.downloadVideo(VideoQuality.LOW)
        waitFor { viewModel.downloadState.value is DownloadState.Error }
        assertFalse(File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "42_low.mp4").exists())
    }

    @Test
    fun invalidCookiesKeepTheOldOnes() {
        // Set before validation so the test can show that a failed check leaves it unchanged.
        viewModel.updateCookies("old")
        viewModel.validateCookies("auth_token=abc")
        waitFor { viewModel.cookieValidation.value != null }
        assertFalse(viewModel.cookieValidation.value!!.valid)
        assertEquals("Missing cookie: ct0", viewModel.cookieValidation.value!!.message)
        assertEquals("old", viewModel.cookies.value)
    }

    @Test
    fun serverDownGivesAnInvalidResult() {
        server.stop()
        viewModel.validateCookies("auth_token=abc; ct0=def")
        waitFor { viewModel.cookieValidation.value != null }
        assertFalse(viewModel.cookieValidation.value!!.valid)
        assertTrue(viewModel.cookieValidation.value!!.message.contains("127.0.0.1"))
    }
}
