/*
 * Sends one event to every tracker in the list that is enabled and accepts the event name. With an
 * empty list the event is dropped.
 */
package com.lorrobex.radio.analytics

class AppEventTracker(private val trackers: List<EventTracker>) : EventTracker {

    override fun track(name: String, properties: Map<String, Any>) {
        trackers
            .filter { it.enabled() }
            .filter { it.acceptEvent(name) }
            .forEach { it.track(name, properties) }
    }

    override fun acceptEvent(name: String) = true
    override fun enabled() = true
}
