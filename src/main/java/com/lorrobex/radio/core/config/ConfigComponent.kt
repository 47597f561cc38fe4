/*
 * Groups the configuration objects the app reads: remote values, ad settings, radio settings,
 * general app settings and update settings.
 */
package com.lorrobex.radio.core.config

import com.lorrobex.radio.config.AdmobConfig
import com.lorrobex.radio.config.AppConfig
import com.lorrobex.radio.config.AppUpdateConfig
import com.lorrobex.radio.config.RadioConfig
import com.lorrobex.radio.config.RemoteConfig

interface ConfigComponent {
    val remoteConfig: RemoteConfig
    val admobConfig: AdmobConfig
    val radioConfig: RadioConfig
    val appConfig: AppConfig
    val appUpdateConfig: AppUpdateConfig
}
