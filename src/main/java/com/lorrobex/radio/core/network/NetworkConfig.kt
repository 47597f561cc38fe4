/*
 * Holds the base URL, interceptors and converter factories. By default there are no interceptors
 * and the shared Gson converter is used.
 */
package com.lorrobex.radio.core.network

import okhttp3.Interceptor
import retrofit2.Converter

data class NetworkConfig(
    val baseUrl: String,
    val interceptors: MutableList<Interceptor> = mutableListOf(),
    val converters: List<Converter.Factory> = listOf(defaultConverterFactory)
)
