/*
 * Builds the app's config, analytics and network components eagerly at construction and hands them
 * out through the Launcher getters. The network configuration reads the API base URL from the
 * config component. Analytics gets the debug flag and a single Firebase tracker.
 */
package com.lorrobex.radio.launcher

import android.app.Application
import com.lorrobex.radio.analytics.EventTracker
import com.lorrobex.radio.analytics.FirebaseEventTracker
import com.lorrobex.radio.core.analytics.AnalyticsComponent
import com.lorrobex.radio.core.analytics.AnalyticsComponentImpl
import com.lorrobex.radio.core.analytics.AnalyticsConfig
import com.lorrobex.radio.core.config.ConfigComponent
import com.lorrobex.radio.core.config.ConfigComponentImpl
import com.lorrobex.radio.core.network.NetworkComponent
import com.lorrobex.radio.core.network.NetworkComponentImpl
import com.lorrobex.radio.core.network.NetworkConfig

/**
 * Implementation of [Launcher] interface
 */
class LauncherImpl(
        private val application: Application,
        private val debug: Boolean
) : Launcher {

    /**
     * This must stay declared before _networkComponent, because property initializers run in
     * declaration order. getNetworkConfig reads this field, which would otherwise still be null at
     * that point.
     */
    private val _configComponent = ConfigComponentImpl()

    private val _analyticsComponent = AnalyticsComponentImpl(getAnalyticsConfig())

    private val _networkComponent = NetworkComponentImpl(debug, getNetworkConfig())

    override val configComponent: ConfigComponent
        get() = _configComponent

    override val analyticsComponent: AnalyticsComponent
        get() = _analyticsComponent

    override val networkComponent: NetworkComponent
        get() = _networkComponent

    /**
     * Passes debug, a fixed true flag and the tracker list positionally.
     */
    private fun getAnalyticsConfig(): AnalyticsConfig {
        return AnalyticsConfig(debug, true, getAnalyticsTrackers())
    }

    private fun getAnalyticsTrackers(): List<EventTracker> {
        val appContext = application.applicationContext
        return listOf(
                FirebaseEventTracker(appContext)
        )
    }

    private fun getNetworkConfig(): NetworkConfig = NetworkConfig(
            baseUrl = _configComponent.radioConfig.apiBaseUrl
    )

}
