/*
 * Posts a notification for the messaging service that opens PlayerActivity when tapped.
 * sendNotification first makes sure the general channel exists on Android O and later, then builds
 * and posts the notification. It carries the default sound, the app colour and the tap intent. The
 * lazy fields read resources and the system service from the owning service the first time a
 * notification is sent. Every post uses one fixed ID, so a new message replaces the one shown
 * before it.
 */
package com.lorrobex.radio.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.lorrobex.radio.R
import com.lorrobex.radio.player.ui.PlayerActivity

class GeneralNotificationManager(private val service: BraveLiaMessagingService) {

    companion object {
        /**
         * Reusing this ID makes each notification replace the previous one instead of stacking.
         */
        private const val NOTIFICATION_ID = 223
        private const val REQUEST_CODE = 100
    }

    private val notificationColor: Int by lazy {
        ContextCompat.getColor(service, R.color.primary_dark)
    }

    private val notificationManager: NotificationManager by lazy {
        service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private val channelId: String by lazy {
        service.getString(R.string.notification_channel_general_id)
    }

    private val channelName: String by lazy {
        service.getString(R.string.notification_channel_general)
    }

    private val channelDescription: String by lazy {
        service.getString(R.string.notification_channel_general_description)
    }

    fun sendNotification(title: String, content: String) {

        // Only older devices play the builder's sound; on O and later the channel's sound is used.
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Notification channels exist only from API 26, so older versions skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val notification = NotificationCompat.Builder(service, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify_bravelia)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setColor(notificationColor)
                .setSound(soundUri)
                .setContentText(content)
                .setContentTitle(title)
                .setContentIntent(createContentIntent())
                .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun createContentIntent(): PendingIntent {
        val intent = Intent(service, PlayerActivity::class.java)
        // If PlayerActivity is already on top, it is reused rather than started again.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code and creates a
        // fresh one.
        return PendingIntent.getActivity(service, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT)

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val notificationChannel = notificationManager.getNotificationChannel(channelId)
        // The channel is created once only, since the system keeps the importance and sound an app
        // first gave a channel. Changing these values here does not affect an existing channel.
        if (notificationChannel == null) {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            val channel: NotificationChannel = NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = channelDescription
            channel.enableVibration(true)
            channel.setSound(soundUri, audioAttributes)
            notificationManager.createNotificationChannel(channel)
        }

    }
}
