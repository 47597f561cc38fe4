/*
 * Tests MusicService under Robolectric through a MediaControllerCompat on its session token. Host
 * stubs the stream and binds the service, and the host shadows route transport controls to the
 * session on the main looper. Each test therefore waits with TestRadio.awaitMain or advances the
 * looper clock before it checks state, notifications or the player screen.
 */
package com.lorrobex.radio.player.service

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.lorrobex.radio.R
import com.lorrobex.radio.TestRadio
import com.lorrobex.radio.host.Host
import com.lorrobex.radio.player.ui.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    companion object {
        /**
         * Runs once, before Robolectric creates the application, so the app reads the mock
         * server's config.
         */
        @BeforeClass
        @JvmStatic
        fun startRadio() = TestRadio.start()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<MusicService>
    private lateinit var controller: MediaControllerCompat

    @Before
    fun setUp() {
        // Reset for each test, because one test changes the status reply.
        TestRadio.status = TestRadio.statusReply("Artist - Song", 12)
        // Registered before binding, so the service's player finds the stream.
        Host.stream(TestRadio.streamUrl)
        service = Host.bindMusicService()
        controller = MediaControllerCompat(app, service.get().sessionToken!!)
    }

    private fun state() = controller.playbackState?.state

    /**
     * single() also checks that exactly one notification is posted.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    /**
     * Advances the main looper's clock, running tasks that were posted with a delay of up to this
     * long.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The command is posted to the main looper, so the test waits for PLAYING instead of reading
     * the state at once.
     */
    private fun play() {
        controller.transportControls.play()
        TestRadio.awaitMain { state() == PlaybackStateCompat.STATE_PLAYING }
    }

    @Test
    fun playsStartedInTheForegroundPausesFromTheNotificationAndStops30sLater() {
        play()
        // Playing made the service start itself as a started service.
        assertEquals(MusicService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(notification(), shadowOf(service.get()).lastForegroundNotification)
        // Still running after more than 30 s of playback: the self-stop only applies while paused.
        idleFor(31)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        val pause = notification().actions.single()
        assertEquals("Pause", pause.title)
        // Delivers the Pause action's saved intent as a start command, as tapping the button
        // would.
        service.withIntent(shadowOf(pause.actionIntent).savedIntent).startCommand(0, 2)
        // The pause takes effect within the start command itself.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())
        // The notification is re-posted asynchronously and then offers Play.
        TestRadio.awaitMain { notification().actions.single().title == "Play" }
        // Together with the next two lines, this shows the service stops itself between 29 and 31
        // seconds after the pause.
        idleFor(29)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        idleFor(2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun mediaButtonsAndLostAudioFocusPause() {
        play()
        val pauseKey = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
        // A media-button key sent as a start command reaches the session; the pause lands
        // asynchronously.
        service.withIntent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, pauseKey)).startCommand(0, 2)
        TestRadio.awaitMain { state() == PlaybackStateCompat.STATE_PAUSED }
        play()
        val audioManager = shadowOf(app.getSystemService(android.media.AudioManager::class.java))
        // Calls the focus listener that playback registered directly; losing focus pauses
        // synchronously.
        audioManager.lastAudioFocusRequest.listener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())
    }

    @Test
    fun statusBecomesTheNowPlayingMetadataEvery30sWhilePlaying() {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        val song = activity.findViewById<TextView>(R.id.tv_current_song)
        // Before playback starts, the screen shows the status song without a prefix.
        TestRadio.awaitMain { song.text == "Artist - Song" }
        activity.findViewById<android.view.View>(R.id.play_pause_button).performClick()
        // While playing, the status song becomes the session's now-playing metadata and the screen
        // shows it with a prefix.
        TestRadio.awaitMain { song.text == "Now playing Artist - Song" }
        assertEquals("12", activity.findViewById<TextView>(R.id.tv_current_listeners).text.toString())
        // The notification title is taken from the same metadata.
        assertEquals("Artist - Song", NotificationCompat.getContentTitle(notification()))

        TestRadio.status = TestRadio.statusReply("Next - Song", 20)
        // Thirty seconds on, the next status poll runs and picks up the new reply.
        idleFor(30)
        TestRadio.awaitMain { song.text == "Now playing Next - Song" }
        // The notification's text is the listener count from the new status.
        assertEquals("20", notification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun anyBrowserClientConnectsToAnEmptyList() {
        var children: List<MediaBrowserCompat.MediaItem>? = null
        lateinit var browser: MediaBrowserCompat
        // Any client may connect, and subscribing to the root yields an empty child list.
        browser = MediaBrowserCompat(app, ComponentName(app, MusicService::class.java), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() = browser.subscribe(browser.root, object : MediaBrowserCompat.SubscriptionCallback() {
                override fun onChildrenLoaded(parentId: String, loaded: List<MediaBrowserCompat.MediaItem>) {
                    children = loaded
                }
            })
        }, null)
        browser.connect()
        TestRadio.awaitMain { children != null }
        assertTrue(children!!.isEmpty())
    }
}
