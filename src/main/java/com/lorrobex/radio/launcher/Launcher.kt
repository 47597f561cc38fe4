/*
 * Exposes the config, analytics and network components that the app shares.
 */
package com.lorrobex.radio.launcher

import com.lorrobex.radio.core.analytics.AnalyticsComponent
import com.lorrobex.radio.core.config.ConfigComponent
import com.lorrobex.radio.core.network.NetworkComponent

/**
 * Any Context reaches this through the launcher extension property.
 */
interface Launcher {
    val configComponent: ConfigComponent
    val analyticsComponent: AnalyticsComponent
    val networkComponent: NetworkComponent
}
