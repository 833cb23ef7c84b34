/*
 * Builds the OkHttp client, Retrofit and ApiService lazily and keeps one of each for the app,
 * rebuilding all three when the base URL changes or a key is configured. The encryption
 * interceptor is added before the logging one, so the logs show the request after encryption and
 * the response before decryption. Callers still holding an ApiService from before a rebuild keep
 * using the old client.
 */
package com.gartarel.data.api

import com.gartarel.data.CryptoUtils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    
    private const val BASE_URL = "https://media-api.example/"
    
    private var baseUrl: String = BASE_URL
    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    private var _apiService: ApiService? = null
    
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }
    
    private val encryptionInterceptor = EncryptionInterceptor()
    
    fun getApiService(): ApiService {
        if (_apiService == null) {
            rebuildClient()
        }
        return _apiService!!
    }
    
    private fun rebuildClient() {
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(encryptionInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient!!)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        
        _apiService = retrofit!!.create(ApiService::class.java)
    }
    
    fun configureEncryption(key: String, iv: String) {
        CryptoUtils.setKey(key, iv)
        rebuildClient()
    }
    
    fun isEncryptionConfigured(): Boolean {
        return CryptoUtils.isKeyConfigured()
    }
    
    fun clearEncryption() {
        // Unlike configureEncryption this does not rebuild, because the shared interceptor reads
        // the cleared key on its next request and passes traffic through plain.
        CryptoUtils.clearKey()
    }
    
    fun updateBaseUrl(newUrl: String) {
        baseUrl = if (newUrl.endsWith("/")) newUrl else "$newUrl/"
        rebuildClient()
    }
}
