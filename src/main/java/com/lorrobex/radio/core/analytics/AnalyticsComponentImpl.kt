/*
 * Builds one AppEventTracker from the configured tracker list when constructed, and returns that
 * same instance on every later read.
 */
package com.lorrobex.radio.core.analytics

import com.lorrobex.radio.analytics.AppEventTracker
import com.lorrobex.radio.analytics.EventTracker

class AnalyticsComponentImpl(
    analyticsConfig: AnalyticsConfig
) : AnalyticsComponent {

    override val eventTracker: EventTracker = AppEventTracker(
        analyticsConfig.trackers
    )
}
