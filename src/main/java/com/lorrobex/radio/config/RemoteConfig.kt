/*
 * Refreshes remote config values in the background. fetchAndActivate sets a minimum fetch
 * interval, fetches, and activates only after a successful fetch, logging each outcome. Nothing is
 * returned, so BaseConfig subclasses see new values only once activation completes.
 */
package com.lorrobex.radio.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import timber.log.Timber

class RemoteConfig(private val remoteConfig: FirebaseRemoteConfig) {

    fun fetchAndActivate() {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(20 * 30L)
            .build()

        // The settings task is not awaited, and the fetch starts at once.
        updateRemoteConfigSettings(configSettings)
        fetchRemoteConfig { activateRemoteConfig() }
    }

    private fun updateRemoteConfigSettings(configSettings: FirebaseRemoteConfigSettings) {
        remoteConfig.setConfigSettingsAsync(configSettings).addOnCompleteListener {
            Timber.d("Set setConfigSettingsAsync complete")
        }
    }

    private fun fetchRemoteConfig(success: () -> Unit) {
        remoteConfig
            .fetch()
            .addOnSuccessListener {
                Timber.d("Remote config fetch: success")
                success()
            }
            .addOnFailureListener {
                // A failed fetch skips activation, so the previously active values stay in place.
                Timber.e(it, "Remote config fetch: failed")
            }
    }

    private fun activateRemoteConfig() {
        remoteConfig
            .activate()
            .addOnSuccessListener {
                Timber.d("Remote config activate: success")
            }
            .addOnFailureListener {
                Timber.e(it, "Remote config activate: failed")
            }
    }
}
