/*
 * Receives Firebase Cloud Messaging callbacks, logs each one, and turns a message's notification
 * body into a local notification. onMessageReceived logs the sender and every data entry, then
 * hands the title and body to GeneralNotificationManager. The title falls back to the app name.
 * The other callbacks only log and defer to the base class.
 */
package com.lorrobex.radio.notifications

import com.lorrobex.radio.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber

class BraveLiaMessagingService : FirebaseMessagingService() {
    /**
     * Created on first use, so a message without a notification body never builds the manager.
     */
    private val notificationManager: GeneralNotificationManager by lazy {
        GeneralNotificationManager(this)
    }

    override fun onCreate() {
        super.onCreate()
        Timber.i("onCreate()")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.i("onMessageReceived: from: ${remoteMessage.from}")
        // Log every entry of the data payload.
        for (data in remoteMessage.data) {
            Timber.i("onMessageReceived: data: key: ${data.key}, value: ${data.value}")
        }

        // A message with a body but no title, for example, is shown under the app name.
        val title = remoteMessage.notification?.title ?: getString(R.string.app_name)
        // Data-only messages, or notifications without a body, are only logged and post nothing.
        remoteMessage.notification?.body?.let {
            Timber.i("Notification Message Content: $it")
            notificationManager.sendNotification(
                    title = title, content = it)
        }
    }

    override fun onMessageSent(messageId: String) {
        super.onMessageSent(messageId)
        Timber.i("onMessageSent(messageId: $messageId)")
    }

    override fun onSendError(messageId: String, error: Exception) {
        Timber.i("onSendError(messageId: $messageId, error: $error)")
        super.onSendError(messageId, error)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Timber.i("onDeletedMessages()")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Timber.i("onNewToken()")
    }
}
