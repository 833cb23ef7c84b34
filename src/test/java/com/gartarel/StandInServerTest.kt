package com.gartarel

import android.os.Looper
import com.gartarel.data.api.RetrofitClient
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.MediaApiServer
import java.io.File
import java.nio.file.Files

/** Starts the stand-in server on a folder with post 42's high-quality video and thumbnail */
abstract class StandInServerTest {
    val video = ByteArray(50_000) { it.toByte() }
    val thumbnail = byteArrayOf(1, 2, 3)
    lateinit var server: MediaApiServer

    @Before
    fun startServer() {
        val folder = Files.createTempDirectory("media").toFile()
        File(folder, "42_high.mp4").writeBytes(video)
        File(folder, "42.jpg").writeBytes(thumbnail)
        server = MediaApiServer(folder)
        RetrofitClient.clearEncryption()
        RetrofitClient.updateBaseUrl(server.url)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the condition holds, for at most ten seconds */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
