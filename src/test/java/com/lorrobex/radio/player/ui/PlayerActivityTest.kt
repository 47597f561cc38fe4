package com.lorrobex.radio.player.ui

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrobex.radio.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorrobex.radio.TestRadio
import com.lorrobex.radio.common.Preferences
import com.lorrobex.radio.host.Host
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startRadio() = TestRadio.start()
    }

    @Before
    fun setUp() {
        Host.bindMusicService()
        Host.stream(TestRadio.streamUrl)
    }

    private fun launch(): PlayerActivity = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsSongAndListenersFromStatusApi() {
        TestRadio.status = TestRadio.statusReply("Artist - Song", 42)
        val activity = launch()
        TestRadio.awaitMain { activity.text(R.id.tv_current_listeners) == "42" }
        assertEquals("Artist - Song", activity.text(R.id.tv_current_song))
    }

    @Test
    fun toolbarRefreshFetchesAgainWithSpinnerWhileLoading() {
        val activity = launch()
        TestRadio.awaitMain { activity.text(R.id.tv_current_song) == "Artist - Song" }
        TestRadio.status = TestRadio.statusReply("Next - Song", 7).setBodyDelay(200, TimeUnit.MILLISECONDS)
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        val spinner = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        assertTrue(spinner.isRefreshing)
        TestRadio.awaitMain { !spinner.isRefreshing }
        assertEquals("Next - Song", activity.text(R.id.tv_current_song))
        assertEquals("7", activity.text(R.id.tv_current_listeners))
    }

    @Test
    fun failedFetchesToastTheirMessage() {
        val activity = launch()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        fun refreshToasts(reply: MockResponse, message: String) {
            TestRadio.status = reply
            ShadowToast.reset()
            activity.onRefresh()
            TestRadio.awaitMain { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertFalse(swipe.isRefreshing)
        }
        refreshToasts(MockResponse().setResponseCode(500), "Error getting status 500 Server Error")
        refreshToasts(MockResponse().setResponseCode(204), "Error getting status 204 OK")
        refreshToasts(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), "Failed to fetch radio status")
    }

    @Test
    fun buttonPlaysAndStopsTheStreamAndPlaysAgainAfterAnError() {
        val activity = launch()
        val button = activity.findViewById<FloatingActionButton>(R.id.play_pause_button)
        fun tapUntil(state: Int, icon: Int) {
            button.performClick()
            TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity).playbackState?.state == state }
            assertEquals(icon, shadowOf(button.drawable).createdFromResId)
        }
        TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity) != null }
        tapUntil(PlaybackStateCompat.STATE_PLAYING, R.drawable.ic_pause_white_36dp)
        assertEquals(1, Preferences.getRadioPlayCount(activity))
        tapUntil(PlaybackStateCompat.STATE_STOPPED, R.drawable.ic_play_arrow_white_36dp)

        tapUntil(PlaybackStateCompat.STATE_PLAYING, R.drawable.ic_pause_white_36dp)
        Host.breakStream()
        TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity).playbackState?.state == PlaybackStateCompat.STATE_STOPPED }
        assertEquals("Could not play the stream (error 1, -1004)", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(button.drawable).createdFromResId)
        tapUntil(PlaybackStateCompat.STATE_PLAYING, R.drawable.ic_pause_white_36dp)
        assertEquals(3, Preferences.getRadioPlayCount(activity))
    }
}
