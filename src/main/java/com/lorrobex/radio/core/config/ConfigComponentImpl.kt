/*
 * Builds a new config object on every property read, and starts a remote config fetch once, when
 * the component is constructed.
 */
package com.lorrobex.radio.core.config

import com.lorrobex.radio.config.AdmobConfig
import com.lorrobex.radio.config.AppConfig
import com.lorrobex.radio.config.AppUpdateConfig
import com.lorrobex.radio.config.RadioConfig
import com.lorrobex.radio.config.RemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class ConfigComponentImpl : ConfigComponent {
    /**
     * This runs even though the declaration comes later, because remoteConfig is a getter with no
     * backing field. The fetch goes through a fresh wrapper around the shared FirebaseRemoteConfig
     * instance.
     */
    init {
        remoteConfig.fetchAndActivate()
    }

    override val remoteConfig: RemoteConfig
        get() = RemoteConfig(FirebaseRemoteConfig.getInstance())

    override val admobConfig: AdmobConfig
        get() = AdmobConfig()

    override val radioConfig: RadioConfig
        get() = RadioConfig()

    override val appConfig: AppConfig
        get() = AppConfig()

    override val appUpdateConfig: AppUpdateConfig
        get() = AppUpdateConfig()
}
