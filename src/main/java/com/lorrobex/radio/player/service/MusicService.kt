/*
 * Runs radio playback as a media browser service. A media session routes transport controls to the
 * playback manager, which reports back through the callback methods below to switch the session,
 * notification and service lifetime. While playing, a self-reposting handler fetches the radio
 * status every 30 seconds and sets it as session metadata. A second handler stops the service 30
 * seconds after a start command or playback stop, unless something is playing by then. The
 * lateinit fields are set in onCreate, so every other member depends on it having run first.
 */
package com.lorrobex.radio.player.service

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.bravelia.data.StatusApi
import com.bravelia.data.StatusRepositoryImpl
import com.lorrobex.radio.core.data.Result as StatusResult
import com.lorrobex.radio.extensions.toMetadata
import com.lorrobex.radio.launcher.launcher
import com.lorrobex.radio.player.notification.MediaNotificationManager
import com.lorrobex.radio.player.playback.LocalPlayback
import com.lorrobex.radio.player.playback.PlaybackManager
import com.lorrobex.radio.player.ui.PlayerActivity

import java.lang.ref.WeakReference

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import timber.log.Timber

class MusicService : MediaBrowserServiceCompat(), PlaybackManager.PlaybackServiceCallback {
    private lateinit var playbackManager: PlaybackManager
    private lateinit var session: MediaSessionCompat
    private lateinit var mediaNotificationManager: MediaNotificationManager

    /**
     * Each handler holds the service only through a weak reference, so a queued delayed message
     * does not keep a destroyed service reachable; a cleared reference makes the message a no-op.
     */
    private val delayedStopHandler = DelayedStopHandler(this)
    private val metadataUpdateHandler = MetadataUpdateHandler(this)
    private val serviceScope = MainScope()
    /**
     * The repository and its API are built on the first status fetch, not when the service is
     * constructed.
     */
    private val statusRepository by lazy {
        StatusRepositoryImpl(launcher.networkComponent.create(StatusApi::class.java))
    }

    companion object {
        // Delay stopSelf by using a handler.
        private const val STOP_DELAY = 30 * 1000L
        /**
         * Milliseconds between metadata fetches while playing.
         */
        private const val STATUS_DELAY = 30 * 1000L
        /**
         * Intents with this action carry a command under CMD_NAME; any other intent is treated as
         * a media button intent.
         */
        const val ACTION_CMD = "com.lorrobex.radio.ACTION_CMD"
        const val CMD_NAME = "CMD_NAME"
        const val CMD_PAUSE = "CMD_PAUSE"
    }

    private class DelayedStopHandler(service: MusicService) : Handler(){
        private val weakReference = WeakReference<MusicService>(service)

        /**
         * A skipped stop is not rescheduled here; a later start command or onPlaybackStop posts a
         * new one.
         */
        override fun handleMessage(msg: Message) {
            val service = weakReference.get()
            if (service != null) {
                if (service.playbackManager.playback.isPlaying) {
                    Timber.i("Ignoring delayed stop since the media player is in use.")
                    return
                }
                Timber.i("Stopping service with delay handler.")
                service.stopSelf()
            }
        }
    }

    private class MetadataUpdateHandler(service: MusicService) : Handler() {
        private val weakReference = WeakReference<MusicService>(service)
        /**
         * The first message is sent without delay from onPlaybackStart, so metadata is fetched as
         * soon as playback begins.
         */
        override fun handleMessage(msg: Message) {
            val service = weakReference.get()
            service?.let {
                if (it.playbackManager.playback.isPlaying) {
                    it.updateMetadata()
                    // Fetches the status and reposts itself every 30 s only while playing; once
                    // playback stops, the chain ends on the next message.
                    this.sendEmptyMessageDelayed(0, STATUS_DELAY)
                }
            }
        }
    }

    /**
     * There are no browsable items: every parent gets an empty list, so clients can connect but
     * see nothing to browse.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(arrayListOf())
    }

    /**
     * The same root with no extras is returned for every caller.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return BrowserRoot("BraveLia", null)
    }

    override fun onCreate() {
        super.onCreate()
        Timber.i("onCreate")

        val playback = LocalPlayback(this)
        // The manager receives this service as its callback, which is how the onPlayback and
        // notification methods below get called.
        playbackManager = PlaybackManager(this, playback)

        // Start a new MediaSession
        session = MediaSessionCompat(this, "MusicService").apply {
            setCallback(playbackManager.getMediaSessionCallback())
            // Opens the player when the session's UI is tapped
            setSessionActivity(
                PendingIntent.getActivity(applicationContext, 99,
                    Intent(applicationContext, PlayerActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT))
        }

        // Publishing the token lets browser clients connect, and the initial state is pushed at
        // once so the session never lacks one.
        sessionToken = session.sessionToken
        playbackManager.updatePlaybackState()

        try {
            mediaNotificationManager = MediaNotificationManager(this)
        } catch (e: RemoteException) {
            // The checked exception is rethrown unchecked, so the service fails to create.
            throw IllegalStateException("Could not create a MediaNotificationManager", e)
        }
    }

    override fun onStartCommand(startIntent: Intent?, flags: Int, startId: Int): Int {
        // The intent is null when the system restarts this sticky service; then only the stop
        // timer is re-armed.
        val action = startIntent?.action
        val command = startIntent?.getStringExtra(CMD_NAME)
        Timber.i("onStartCommand: action: $action")

        startIntent?.let {
            // ACTION_CMD with any command other than CMD_PAUSE, or none, does nothing.
            if (ACTION_CMD == it.action) {
                if (CMD_PAUSE == command) {
                    playbackManager.handlePauseRequest()
                }
            } else {
                MediaButtonReceiver.handleIntent(session, it)
            }
        }

        // Reset the delay handler to enqueue a message to stop the service if
        // nothing is playing.
        delayedStopHandler.removeCallbacksAndMessages(null)
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY)
        // Asks the system to recreate the service after it is killed, with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("onDestroy")
        playbackManager.handleStopRequest()
        // clear notification
        mediaNotificationManager.stopNotification()

        delayedStopHandler.removeCallbacksAndMessages(null)

        session.release()
        // Cancelling the scope aborts any status fetch in flight, so it cannot set metadata on the
        // released session.
        serviceScope.cancel()
    }

    /**
     * Fetches the radio status and sets it as the session metadata (song and listeners).
     */
    private fun updateMetadata() {
        // MainScope runs this on the main thread, so the session is updated on the same thread as
        // the handlers.
        serviceScope.launch {
            when (val status = statusRepository.getRadioStatus()) {
                is StatusResult.Success -> session.setMetadata(status.data.toMetadata())
                is StatusResult.Error -> Timber.w(status.exception, "could not update the metadata")
            }
        }
    }

    override fun onPlaybackStart() {
        Timber.i("onPlaybackStart()")
        // The session is active only between start and stop callbacks.
        session.isActive = true
        // Started, not only bound, so playback goes on after the player screen closes.
        startService(Intent(applicationContext, MusicService::class.java))
        metadataUpdateHandler.sendEmptyMessage(0)
        // Drops any pending stop so a playing service is not scheduled to stop.
        delayedStopHandler.removeCallbacksAndMessages(null)
    }

    override fun onPlaybackStop() {
        Timber.i("onPlaybackStop()")
        session.isActive = false
        metadataUpdateHandler.removeCallbacksAndMessages(null)
        delayedStopHandler.removeCallbacksAndMessages(null)
        // Re-arms the stop: the service ends 30 s later unless playback has resumed, and
        // stopForeground(true) also removes the notification.
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY)
        stopForeground(true)
    }

    override fun onNotificationRequired() {
        mediaNotificationManager.startNotification()
    }

    override fun onPlaybackStateUpdated(newState: PlaybackStateCompat) {
        // Forwards each state from the playback manager so controllers see it.
        session.setPlaybackState(newState)
    }
}
