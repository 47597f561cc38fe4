/*
 * Adds one to the stored play count by reading it and writing it back, so with no stored value it
 * saves 1.
 */
package com.lorrobex.radio.common

import android.content.Context

object RadioPlayCounter {
    fun increment(context: Context) {
        val currentRadioPlayCount = Preferences.getRadioPlayCount(context)

        val updatedRadioPlayCount = currentRadioPlayCount + 1

        Preferences.updateRadioPlayCount(context, updatedRadioPlayCount)
    }
}
