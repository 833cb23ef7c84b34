/*
 * Calls the thumbnail and direct-video endpoints against MediaApiServer and checks that they
 * return exactly the bytes in its folder. It also checks that cookies given to downloadVideoDirect
 * travel in a Cookie header, not in the query string.
 */
package com.gartarel

import com.gartarel.data.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiEndpointsTest : StandInServerTest() {
    @Test
    fun thumbnailAndDirectVideoReturnTheServedBytes() = runBlocking {
        val api = RetrofitClient.getApiService()
        assertArrayEquals(thumbnail, api.getThumbnail("42").body()!!.bytes())
        assertArrayEquals(video, api.downloadVideoDirect("42").body()!!.bytes())
        val sent = api.downloadVideoDirect("42", cookies = "auth_token=a; ct0=b").raw().request
        assertNull(sent.url.queryParameter("cookies"))
        assertEquals("auth_token=a; ct0=b", sent.header("Cookie"))
    }
}
