package com.lorrobex.radio.launcher

/**
 * Provides launcher instance
 */
interface LauncherProvider {
    /**
     * The application context must implement this for Context.launcher to work.
     */
    val launcher: Launcher
}
