/*
 * Shows and refreshes the foreground media notification of MusicService, reading everything from a
 * MediaControllerCompat on the service's own session. startNotification puts the service in the
 * foreground and registers this object as the controller's callback once. After that, each
 * playback-state or metadata change goes through update. update either rebuilds and re-posts the
 * notification or, on STOPPED or NONE, tears it down through stopNotification. The `started` flag
 * is the shared state: it prevents a second registration and keeps update from posting anything
 * after a stop.
 */
package com.lorrobex.radio.player.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.lorrobex.radio.R
import com.lorrobex.radio.player.service.MusicService
import com.lorrobex.radio.player.ui.PlayerActivity

/**
 * Keeps the media notification of [MusicService] (song, listeners, pause or play) in step with its
 * session. The controller on the session token may throw RemoteException.
 */
class MediaNotificationManager(private val service: MusicService) : MediaControllerCompat.Callback() {

    /**
     * The service must have a session token before this manager is constructed; the !! throws
     * otherwise.
     */
    private val controller = MediaControllerCompat(service, service.sessionToken!!)
    private val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val channelId = service.getString(R.string.notification_channel_playback_id)
    /**
     * True between startNotification and stopNotification; update only re-posts while it is set.
     */
    private var started = false

    /**
     * Built once and reused by every notification. It reaches MusicService as a start command
     * carrying CMD_NAME = CMD_PAUSE.
     */
    private val pauseIntent = PendingIntent.getService(
        service, REQUEST_CODE,
        Intent(service, MusicService::class.java)
            .setAction(MusicService.ACTION_CMD)
            .putExtra(MusicService.CMD_NAME, MusicService.CMD_PAUSE),
        PendingIntent.FLAG_UPDATE_CURRENT
    )

    /**
     * It shares REQUEST_CODE with pauseIntent without clashing, because one is a service
     * PendingIntent and the other an activity PendingIntent.
     */
    private val contentIntent = PendingIntent.getActivity(
        service, REQUEST_CODE, Intent(service, PlayerActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT
    )

    /**
     * Puts the service in the foreground with the notification and follows the session from then on.
     */
    fun startNotification() {
        // Only the first call registers the callback; later calls just refresh the foreground
        // notification.
        if (!started) {
            controller.registerCallback(this)
            started = true
        }
        service.startForeground(NOTIFICATION_ID, createNotification())
    }

    /**
     * A second call does nothing. The callback is unregistered before the notification is removed,
     * so no late state change can post it again.
     */
    fun stopNotification() {
        if (started) {
            started = false
            controller.unregisterCallback(this)
            service.stopForeground(true)
            notificationManager.cancel(NOTIFICATION_ID)
        }
    }

    /**
     * The argument is ignored: update reads the controller's current state and metadata instead.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = update()

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) = update()

    private fun update() {
        // A null playback state matches neither STOPPED nor NONE, so it takes the re-post branch.
        when (controller.playbackState?.state) {
            PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_NONE -> stopNotification()
            else -> if (started) notificationManager.notify(NOTIFICATION_ID, createNotification())
        }
    }

    /**
     * Title falls back to the app name when the metadata has no title. Compact view index 0 is the
     * single action added below. Only-alert-once keeps each re-post silent.
     */
    private fun createNotification() = NotificationCompat.Builder(service, createChannel())
        .setSmallIcon(R.drawable.ic_stat_notify_bravelia)
        .setContentTitle(controller.metadata?.description?.title ?: service.getString(R.string.app_name))
        .setContentText(controller.metadata?.description?.subtitle)
        .setContentIntent(contentIntent)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setOnlyAlertOnce(true)
        .setStyle(
            androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(service.sessionToken)
                .setShowActionsInCompactView(0)
        )
        .addAction(
            if (controller.playbackState?.state == PlaybackStateCompat.STATE_PAUSED) {
                // Paused: a play button that sends an ACTION_PLAY media-button intent to the
                // session.
                NotificationCompat.Action(
                    R.drawable.ic_play_arrow_white_36dp, service.getString(R.string.action_play),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY)
                )
            } else {
                // Every other state, including buffering and a null state, shows pause.
                NotificationCompat.Action(R.drawable.ic_pause_white_36dp, service.getString(R.string.action_pause), pauseIntent)
            }
        )
        .build()

    /**
     * On O and later the channel is created only when it is absent; on earlier versions the id is
     * still returned, and the builder ignores it there.
     */
    private fun createChannel(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId, service.getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        return channelId
    }

    companion object {
        /**
         * startForeground, notify and cancel all use this id, so they address the same
         * notification.
         */
        private const val NOTIFICATION_ID = 412
        private const val REQUEST_CODE = 100
    }
}
