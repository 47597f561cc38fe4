/*
 * Resolves the Launcher from the application object, throwing ClassCastException if that object
 * isn't a LauncherProvider.
 */
package com.lorrobex.radio.launcher

import android.content.Context

val Context.launcher: Launcher
    get() = (applicationContext as LauncherProvider).launcher
