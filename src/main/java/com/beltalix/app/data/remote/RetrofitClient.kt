package com.beltalix.app.data.remote

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One BeltaLixApi for the whole app. The base URL comes from the system property
 * `beltalix.api.url` (default `http://localhost:8080/`) and must end with a slash.
 */
object RetrofitClient {
    @Volatile
    private var instance: BeltaLixApi? = null

    fun getInstance(): BeltaLixApi = instance ?: synchronized(this) {
        instance ?: Retrofit.Builder()
            .baseUrl(System.getProperty("beltalix.api.url", "http://localhost:8080/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BeltaLixApi::class.java)
            .also { instance = it }
    }
}
