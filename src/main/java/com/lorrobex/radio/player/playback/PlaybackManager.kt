package com.lorrobex.radio.player.playback

import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Turns the media session's play, pause and stop into [LocalPlayback] calls and reports each change
 * of the playback to the service as a [PlaybackStateCompat].
 */
class PlaybackManager(
    private val serviceCallback: PlaybackServiceCallback,
    val playback: LocalPlayback
) : LocalPlayback.Callback {

    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() = handlePlayRequest()
        override fun onPause() = handlePauseRequest()
        override fun onStop() = handleStopRequest()
    }

    init {
        playback.callback = this
    }

    fun getMediaSessionCallback(): MediaSessionCompat.Callback = mediaSessionCallback

    private fun handlePlayRequest() {
        serviceCallback.onPlaybackStart()
        playback.play()
    }

    fun handlePauseRequest() {
        if (playback.isPlaying) {
            playback.pause()
            serviceCallback.onPlaybackStop()
        }
    }

    fun handleStopRequest() {
        playback.stop()
        serviceCallback.onPlaybackStop()
    }

    /**
     * An [error] is reported as STATE_ERROR with its message; otherwise the playback's own state.
     */
    fun updatePlaybackState(error: String? = null) {
        val state = if (error == null) playback.state else PlaybackStateCompat.STATE_ERROR
        val builder = PlaybackStateCompat.Builder()
            .setActions(getAvailableActions(state))
            .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
        error?.let { builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, it) }
        serviceCallback.onPlaybackStateUpdated(builder.build())

        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            serviceCallback.onNotificationRequired()
        }
    }

    private fun getAvailableActions(state: Int): Long = when (state) {
        PlaybackStateCompat.STATE_PLAYING,
        PlaybackStateCompat.STATE_BUFFERING -> PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP
        else -> PlaybackStateCompat.ACTION_PLAY
    }

    override fun onPlaybackStatusChanged(state: Int) = updatePlaybackState()

    /**
     * The error state carries the message; the stopped state after it lets one tap play again.
     */
    override fun onError(error: String) {
        updatePlaybackState(error)
        serviceCallback.onPlaybackStop()
        updatePlaybackState()
    }

    interface PlaybackServiceCallback {
        fun onPlaybackStart()
        fun onPlaybackStop()
        fun onNotificationRequired()
        fun onPlaybackStateUpdated(newState: PlaybackStateCompat)
    }
}
