package com.gartarel

import com.gartarel.data.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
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
    }
}
