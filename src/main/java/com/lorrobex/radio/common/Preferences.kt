/*
 * Keeps the radio play count in a private SharedPreferences file. Each call looks the file up by
 * name, so no Context is held.
 */
package com.lorrobex.radio.common

import android.content.Context

object Preferences {

    private const val PREFS_NAME = "bravelia_prefs"

    private const val KEY_RADIO_PLAY_COUNT = "radio_play_count"

    /**
     * Returns 0 when the key has never been written.
     */
    fun getRadioPlayCount(context: Context): Int =
        context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_RADIO_PLAY_COUNT, 0)

    fun updateRadioPlayCount(context: Context, count: Int) =
        context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_RADIO_PLAY_COUNT, count)
            .apply()
}
