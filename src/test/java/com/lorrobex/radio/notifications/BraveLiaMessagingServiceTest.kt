/*
 * Delivers messaging intents by starting BraveLiaMessagingService with a MESSAGING_EVENT intent
 * whose extras stand for the message. Then it inspects what the shadow NotificationManager holds.
 */
package com.lorrobex.radio.notifications

import android.app.NotificationManager
import android.content.Intent
import com.lorrobex.radio.player.ui.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BraveLiaMessagingServiceTest {
    private val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

    /**
     * Each call builds a fresh service instance and runs one start command with the given extras.
     */
    private fun deliver(vararg extras: Pair<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        extras.forEach { intent.putExtra(it.first, it.second) }
        Robolectric.buildService(BraveLiaMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun notificationMessageIsShownOnTheGeneralChannelAndOpensThePlayer() {
        // A message with a title and a body becomes one notification on the "general" channel.
        deliver("from" to "radio", "title" to "News", "body" to "Live tonight", "id" to "7")
        val notification = notifications.allNotifications.single()
        assertEquals("general", notification.channelId)
        assertEquals("News", shadowOf(notification).contentTitle)
        assertEquals("Live tonight", shadowOf(notification).contentText)
        // Tapping the notification opens PlayerActivity.
        assertEquals(PlayerActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Without a title the app name is used, and still exactly one notification is held
        // afterwards.
        deliver("body" to "No title")
        assertEquals("BraveLia Radio", shadowOf(notifications.allNotifications.single()).contentTitle)
    }

    @Test
    fun dataOnlyMessageIsOnlyLogged() {
        // Without title or body, no notification is posted.
        deliver("from" to "radio", "id" to "7")
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
