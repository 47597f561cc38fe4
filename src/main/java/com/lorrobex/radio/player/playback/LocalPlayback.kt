/*
 * Plays the configured stream with one MediaPlayer at a time and reports state changes to a single
 * Callback. play either resumes a paused player in place or builds a new player, prepares it
 * asynchronously and stays BUFFERING until onPrepared starts it. pause, stop, completion and
 * errors all end in releasePlayer, updateState or both. `state` is the one record of where
 * playback stands. Every transition except an error is announced through onPlaybackStatusChanged;
 * errors go to onError instead. Audio focus is requested before each play and given up on stop or
 * error.
 */
package com.lorrobex.radio.player.playback

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.support.v4.media.session.PlaybackStateCompat
import com.lorrobex.radio.extensions.abandonAudioFocusCompat
import com.lorrobex.radio.extensions.requestAudioFocusCompat
import com.lorrobex.radio.launcher.launcher
import timber.log.Timber

/**
 * Plays the radio stream ([com.lorrobex.radio.config.RadioConfig.serverUrl]) with a [MediaPlayer],
 * holding audio focus while it plays.
 */
class LocalPlayback(private val context: Context) : AudioManager.OnAudioFocusChangeListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    interface Callback {
        fun onPlaybackStatusChanged(state: Int)
        fun onError(error: String)
    }

    /**
     * With no callback set, state still changes but nobody is told.
     */
    var callback: Callback? = null

    /**
     * Starts as NONE and is written only inside this class.
     */
    var state = PlaybackStateCompat.STATE_NONE
        private set

    /**
     * Buffering counts as playing: the stream is on its way.
     */
    val isPlaying: Boolean
        get() = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Null whenever no stream is open: before the first play, and after a stop, an error, or a
     * pause that was not from PLAYING.
     */
    private var mediaPlayer: MediaPlayer? = null

    fun play() {
        // When focus is denied, nothing changes: no player is opened and the state stays as it
        // was.
        if (audioManager.requestAudioFocusCompat(this) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Timber.w("play: audio focus not granted")
            return
        }
        val pausedPlayer = mediaPlayer
        // Resumes in place only from a real pause of a live player. A pause taken during buffering
        // has already released the player, so that case opens the stream again.
        if (pausedPlayer != null && state == PlaybackStateCompat.STATE_PAUSED) {
            pausedPlayer.start()
            updateState(PlaybackStateCompat.STATE_PLAYING)
            return
        }
        // Drops any earlier player, so at most one MediaPlayer holds the stream.
        releasePlayer()
        try {
            mediaPlayer = MediaPlayer().apply {
                @Suppress("DEPRECATION")
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnPreparedListener(this@LocalPlayback)
                setOnErrorListener(this@LocalPlayback)
                setOnCompletionListener(this@LocalPlayback)
                // The URL is read from the config on each fresh start, so a changed config applies
                // to the next new player.
                setDataSource(context.launcher.configComponent.radioConfig.serverUrl)
                // Returns at once; the stream starts later in onPrepared.
                prepareAsync()
            }
            updateState(PlaybackStateCompat.STATE_BUFFERING)
        } catch (e: Exception) {
            Timber.e(e, "play: could not open the stream")
            fail(e.message ?: e.toString())
        }
    }

    /**
     * Only a PLAYING player is paused in place. From BUFFERING, STOPPED or NONE the player is
     * released, so the next play reopens the stream.
     */
    fun pause() {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            mediaPlayer?.pause()
        } else {
            releasePlayer()
        }
        // PAUSED is reported in every case, even when nothing was playing.
        updateState(PlaybackStateCompat.STATE_PAUSED)
    }

    fun stop() {
        releasePlayer()
        audioManager.abandonAudioFocusCompat(this)
        updateState(PlaybackStateCompat.STATE_STOPPED)
    }

    override fun onPrepared(player: MediaPlayer) {
        player.start()
        updateState(PlaybackStateCompat.STATE_PLAYING)
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        fail("Could not play the stream (error $what, $extra)")
        return true
    }

    /**
     * The end of the stream counts as a stop, which also gives up audio focus.
     */
    override fun onCompletion(player: MediaPlayer) = stop()

    override fun onAudioFocusChange(focusChange: Int) {
        // Losses that allow ducking are ignored, and a regained focus does not resume playback.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (isPlaying) pause()
        }
    }

    /**
     * Sets `state` directly instead of through updateState, so the callback hears only onError; by
     * then `state` already reads STOPPED.
     */
    private fun fail(message: String) {
        releasePlayer()
        audioManager.abandonAudioFocusCompat(this)
        state = PlaybackStateCompat.STATE_STOPPED
        callback?.onError(message)
    }

    private fun updateState(newState: Int) {
        state = newState
        callback?.onPlaybackStatusChanged(newState)
    }

    private fun releasePlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
