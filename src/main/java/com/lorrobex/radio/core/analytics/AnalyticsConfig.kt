/*
 * Holds the analytics debug and Firebase flags, plus the tracker list that AnalyticsComponentImpl
 * passes to AppEventTracker.
 */
package com.lorrobex.radio.core.analytics

import com.lorrobex.radio.analytics.EventTracker

data class AnalyticsConfig(
    val debug: Boolean,
    val firebaseAnalyticsEnabled: Boolean,
    val trackers: List<EventTracker>
)
