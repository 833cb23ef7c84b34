/*
 * Drives MainActivity end to end against MediaApiServer: an empty URL, a parse, a high-quality
 * download, a cookie validation and a clear. Each step is awaited by polling the main looper with
 * waitFor.
 */
package com.gartarel

import android.os.Environment
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInServerTest() {
    @Test
    fun userGetsInfoDownloadsValidatesAndClears() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The content view holds the ScrollView, and the ScrollView holds the column.
        val column = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        // Every child casts to TextView because EditText and Button both extend it.
        val views = (0 until column.childCount).map { column.getChildAt(it) as TextView }
        val (url, getInfo, status, high) = views
        // drop(6) skips the three quality buttons at indices 3 to 5, so download is the line right
        // after them; this holds only while VideoQuality has three values.
        val (download, cookies, validate, validation, clear) = views.drop(6)

        getInfo.performClick()
        waitFor { status.text == "Please enter a URL" }

        url.setText("https://post.example/someone/status/42")
        getInfo.performClick()
        waitFor { status.text.startsWith("Author: someone") }
        // Only 42_high.mp4 is in the server folder, so the variant list is just "high".
        assertTrue(status.text.endsWith("high"))

        high.performClick()
        waitFor { download.text.startsWith("Completed") }
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "42_high.mp4")
        assertEquals("Completed: file://$file", download.text)
        assertArrayEquals(video, file.readBytes())

        cookies.setText("auth_token=abc; ct0=def; twid=u%3D99")
        validate.performClick()
        // The server derives userId 99 from twid and sends no username.
        waitFor { validation.text == "Valid: Logged in as 99" }

        clear.performClick()
        waitFor { status.text.isEmpty() && download.text.isEmpty() && validation.text.isEmpty() }
        assertEquals("", url.text.toString() + cookies.text)
    }
}
