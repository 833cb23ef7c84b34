/*
 * Declares the Retrofit endpoints, resolved against the client's base URL: tweet parsing, video
 * download by request body or by tweet id, thumbnails, fetching the key and IV, and cookie
 * validation. Each is a suspend function returning the raw Retrofit Response, so callers check the
 * status and error body themselves. The binary endpoints return an unparsed ResponseBody.
 */
package com.gartarel.data.api

import com.gartarel.data.model.ApiResponse
import com.gartarel.data.model.CookieValidationRequest
import com.gartarel.data.model.CookieValidationResponse
import com.gartarel.data.model.DownloadRequest
import com.gartarel.data.model.ParseRequest
import com.gartarel.data.model.VideoInfo
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    
    @POST("api/parse")
    suspend fun parseTweet(@Body request: ParseRequest): Response<ApiResponse<VideoInfo>>
    
    @POST("api/download")
    suspend fun downloadVideo(@Body request: DownloadRequest): Response<ResponseBody>
    
    @GET("api/thumbnail/{tweetId}")
    suspend fun getThumbnail(@Path("tweetId") tweetId: String): Response<ResponseBody>
    
    @GET("api/key")
    suspend fun getEncryptionKey(): Response<EncryptionKeyResponse>
    
    @POST("api/validate-cookies")
    suspend fun validateCookies(@Body request: CookieValidationRequest): Response<CookieValidationResponse>
    
    /**
     * quality defaults to "high", and a null cookies value leaves the Cookie header out, since
     * Retrofit skips null header values.
     */
    @GET("api/video/{tweetId}")
    suspend fun downloadVideoDirect(
        @Path("tweetId") tweetId: String,
        @Query("quality") quality: String = "high",
        @Header("Cookie") cookies: String? = null
    ): Response<ResponseBody>
}
