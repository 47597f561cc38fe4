/*
 * UI states for the player screen: loading, the current song with listener text, or an error
 * message.
 */
package com.lorrobex.radio.player.ui

sealed class ViewState {
    object Loading : ViewState()
    data class Success(val currentSong: String, val listeners: String) : ViewState()
    data class Error(val message: String) : ViewState()
}
