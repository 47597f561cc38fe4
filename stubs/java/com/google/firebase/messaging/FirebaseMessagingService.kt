/*
 * Stand-in for Firebase Cloud Messaging's service. A message arrives as the intent that starts the
 * service: its "from", "title" and "body" extras are the sender and the notification part (none when
 * both title and body are missing), every other String extra is the data payload.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let { extras ->
            val title = extras.getString(EXTRA_TITLE)
            val body = extras.getString(EXTRA_BODY)
            val data = (extras.keySet() - setOf(EXTRA_FROM, EXTRA_TITLE, EXTRA_BODY))
                .mapNotNull { key -> extras.getString(key)?.let { key to it } }
                .toMap()
            val notification = if (title == null && body == null) null else RemoteMessage.Notification(title, body)
            onMessageReceived(RemoteMessage(extras.getString(EXTRA_FROM), data, notification))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onMessageSent(messageId: String) {}

    open fun onSendError(messageId: String, error: Exception) {}

    open fun onDeletedMessages() {}

    open fun onNewToken(token: String) {}

    companion object {
        const val EXTRA_FROM = "from"
        const val EXTRA_TITLE = "title"
        const val EXTRA_BODY = "body"
    }
}
