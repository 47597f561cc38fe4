package com.lorrobex.radio.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Each getter reads the shared instance at call time, so values change after every activation.
 */
open class BaseConfig {

    fun getLong(key: String): Long = FirebaseRemoteConfig.getInstance().getLong(key)

    // Falls back to defaultIfEmpty, when given, if the remote value is empty.
    fun getString(key: String, defaultIfEmpty: String? = null): String =
        FirebaseRemoteConfig.getInstance().getString(key).let {
            defaultIfEmpty?.let { default -> if (it.isNotEmpty()) it else default } ?: it
        }

    fun getBoolean(key: String): Boolean = FirebaseRemoteConfig.getInstance().getBoolean(key)
}
