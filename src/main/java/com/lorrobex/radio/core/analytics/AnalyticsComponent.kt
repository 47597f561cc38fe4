/*
 * Exposes the event tracker that app code uses to record analytics events.
 */
package com.lorrobex.radio.core.analytics

import com.lorrobex.radio.analytics.EventTracker

interface AnalyticsComponent {
    val eventTracker: EventTracker
}
