/*
 * Stand-in for Firebase Remote Config. Its "server" is a key=value file whose path the system
 * property firebase.remoteconfig.file gives: fetch reads it, activate makes the fetched values the
 * ones the getters return. An unset key reads "", 0 or false.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    private var fetched = Properties()
    private var activated = Properties()

    /**
     * The file is read at every fetch, so no minimum fetch interval applies.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Unit> = Task.run {}

    fun fetch(): Task<Unit> = Task.run {
        val path = System.getProperty(FILE_PROPERTY) ?: throw IllegalStateException("$FILE_PROPERTY is not set")
        fetched = File(path).reader().use { reader -> Properties().apply { load(reader) } }
    }

    fun activate(): Task<Boolean> = Task.run {
        val changed = activated != fetched
        activated = fetched
        changed
    }

    fun getString(key: String): String = activated.getProperty(key, "")

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = getString(key).trim().toBoolean()

    companion object {
        const val FILE_PROPERTY = "firebase.remoteconfig.file"

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
