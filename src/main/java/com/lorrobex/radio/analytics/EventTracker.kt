/*
 * Contract for analytics sinks: AppEventTracker checks enabled and then acceptEvent before it
 * calls track.
 */
package com.lorrobex.radio.analytics

interface EventTracker {
    fun enabled(): Boolean
    fun acceptEvent(name: String): Boolean
    fun track(name: String, properties: Map<String, Any>)
}
