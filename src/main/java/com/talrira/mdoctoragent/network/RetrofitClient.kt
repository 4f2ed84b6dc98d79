/*
 * Builds Api implementations on one shared OkHttpClient, so every Api returned by instance uses
 * the same timeouts, logging and connection pool.
 */
package com.talrira.mdoctoragent.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {

    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
    /**
     * Connect, read and write timeouts are each 180 seconds, so an executed call can block its
     * thread that long.
     */
    private val client = OkHttpClient.Builder().connectTimeout(180, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(180, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor).build()

    fun instance(url: String): Api {
        // Retrofit tries converters in order, and Gson accepts any type, so Scalars must be added
        // first to handle String and primitive bodies.
        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

        return retrofit.create(Api::class.java)
    }
}
