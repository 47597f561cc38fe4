/*
 * Builds one Retrofit instance at construction and creates every service from it. createRetrofit
 * fixes the base URL and reads the okhttpClient getter. That getter reads the interceptors getter,
 * which adds the logging interceptor to the config's list. Converter factories are then added in
 * list order.
 */
package com.lorrobex.radio.core.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

class NetworkComponentImpl(
    private val debug: Boolean,
    private val networkConfig: NetworkConfig
) : NetworkComponent {

    /**
     * This runs during construction, but the getters it needs have no backing fields, so declaring
     * them later does not leave them null.
     */
    private val retrofit: Retrofit = createRetrofit()

    private fun createRetrofit(): Retrofit {
        val baseUrl = if (networkConfig.baseUrl.endsWith("/")) {
            networkConfig.baseUrl
        } else {
            networkConfig.baseUrl + "/"
        }
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okhttpClient)
        networkConfig.converters.forEach {
            retrofitBuilder.addConverterFactory(it)
        }

        return retrofitBuilder.build()
    }

    override fun <T> create(service: Class<T>): T = retrofit.create(service)

    private val okhttpClient: OkHttpClient
        get() {
            val okHttpBuilder = OkHttpClient.Builder()
            interceptors.forEach {
                okHttpBuilder.addInterceptor(it)
            }
            return okHttpBuilder.build()
        }

    private val interceptors: List<Interceptor>
        get() = networkConfig.interceptors.also {
            // This changes networkConfig.interceptors itself and puts logging last, so logging
            // runs after the caller's interceptors.
            it.add(loggingInterceptor)
        }

    private val loggingInterceptor: HttpLoggingInterceptor
        get() = HttpLoggingInterceptor().apply {
            // BODY logs full request and response bodies, but only when debug is true. NONE turns
            // logging off.
            level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
}
