/*
 * Builds and caches one Retrofit ApiService proxy per display address. Every proxy shares a single
 * lazily built OkHttpClient. That client times out connects, reads and writes after 10 seconds and
 * logs each call at BASIC level through RLog. Bodies are converted with Gson, and service methods
 * may return RxJava 2 types.
 */
package com.evrebex.maxhub.mobile.common.net

import com.evrebex.maxhub.mobile.common.utils.RLog
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * ApiService of the display at http://ip:port/, one per address, over one shared OkHttpClient.
 */
object RetrofitManager {

    private const val TIMEOUT_SECONDS = 10L

    /**
     * Keyed by the full base URL, so the same ip with port 80 and with port 81 gives two separate
     * entries and two proxies.
     */
    private val services = ConcurrentHashMap<String, ApiService>()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    RLog.i("RetrofitLog", "retrofitBack = $message")
                }
            }).setLevel(HttpLoggingInterceptor.Level.BASIC))
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    fun getService(ip: String, port: Int): ApiService {
        // ip and port are not checked here; a string that does not form a valid URL makes
        // Retrofit's baseUrl throw IllegalArgumentException.
        val baseUrl = "http://$ip:$port/"
        // Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so two threads missing at once
        // may each build a proxy, but both get back the one stored first.
        return services.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService::class.java)
        }
    }
}
