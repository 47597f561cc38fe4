/*
 * Contract for one initialization step that takes no arguments and returns nothing.
 */
package com.lorrobex.radio.launcher

interface AppInitializer {
    fun initialize()
}
