/*
 * Builds one shared Gson converter factory. IDENTITY keeps JSON keys equal to property names, and
 * java.util.Date fields are handled by Gson's DateTypeAdapter.
 */
package com.lorrobex.radio.core.network

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.DateTypeAdapter
import java.util.Date
import retrofit2.converter.gson.GsonConverterFactory

val defaultConverterFactory: GsonConverterFactory =
        GsonConverterFactory.create(
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .registerTypeAdapter(Date::class.java, DateTypeAdapter())
                .create()
        )
