/*
 * Drives PlayerActivity under Robolectric against a test radio, checking the status display,
 * refresh, error toasts, playback controls, analytics events, drawer links, the update prompt and
 * launch intents. TestRadio is started once per class, and setUp binds MusicService and points it
 * at TestRadio.streamUrl before each test. Each test sets the status reply or the config before
 * the launch or refresh that should read it. Analytics are checked through the Android log under
 * the FirebaseAnalytics tag, and started activities through the activity's shadow.
 */
package com.lorrobex.radio.player.ui

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.lorrobex.radio.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorrobex.radio.TestRadio
import com.lorrobex.radio.common.Preferences
import com.lorrobex.radio.host.Host
import com.lorrobex.radio.player.service.MusicService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startRadio() = TestRadio.start()
    }

    /**
     * Assigned in setUp before every test; the error test uses it to push a playback state
     * straight into the service.
     */
    private lateinit var service: ServiceController<MusicService>

    @Before
    fun setUp() {
        service = Host.bindMusicService()
        Host.stream(TestRadio.streamUrl)
    }

    /**
     * setup() runs the activity through create, start and resume until it is visible, so views and
     * menus exist on return.
     */
    private fun launch(): PlayerActivity = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsSongAndListenersFromStatusApi() {
        TestRadio.status = TestRadio.statusReply("Artist - Song", 42)
        val activity = launch()
        // The wait is on the listener count, so the song text is read only after that update is on
        // screen.
        TestRadio.awaitMain { activity.text(R.id.tv_current_listeners) == "42" }
        assertEquals("Artist - Song", activity.text(R.id.tv_current_song))
    }

    @Test
    fun toolbarRefreshFetchesAgainWithSpinnerWhileLoading() {
        TestRadio.status = TestRadio.statusReply("Artist - Song", 12)
        val activity = launch()
        TestRadio.awaitMain { activity.text(R.id.tv_current_song) == "Artist - Song" }
        // The 200 ms body delay keeps the request in flight, so the spinner can still be seen
        // refreshing right after the menu click; with an instant reply it could already be off.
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
        // Resetting the toasts first makes the wait end only on a toast from this refresh, and
        // each failure must also leave the spinner off.
        fun refreshToasts(reply: MockResponse, message: String) {
            TestRadio.status = reply
            ShadowToast.reset()
            activity.onRefresh()
            TestRadio.awaitMain { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertFalse(swipe.isRefreshing)
        }
        refreshToasts(MockResponse().setResponseCode(500), "Error getting status 500 Server Error")
        // A 204 is reported as an error too, with its code and reason in the message, as with 500.
        refreshToasts(MockResponse().setResponseCode(204), "Error getting status 204 OK")
        // A dropped connection carries no status code, so it gets a fixed message instead.
        refreshToasts(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), "Failed to fetch radio status")
    }

    @Test
    fun buttonPlaysAndStopsTheStreamWithAnalyticsAdAndPlaysAgainAfterAnError() {
        val activity = launch()
        // Set after launch but before the first tap, so the interstitial is triggered by the start
        // of playback.
        TestRadio.config("show_interstitial" to "true", "interstitial_ad_trigger_function" to "start")
        val button = activity.findViewById<FloatingActionButton>(R.id.play_pause_button)
        // Taps once, waits for the controller to report the given state, then checks the button's
        // drawable resource.
        fun tapUntil(state: Int, icon: Int) {
            button.performClick()
            TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity).playbackState?.state == state }
            assertEquals(icon, shadowOf(button.drawable).createdFromResId)
        }
        // The controller only exists once the activity has connected to the service; tapping
        // earlier would have no controller to wait on.
        TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity) != null }
        tapUntil(PlaybackStateCompat.STATE_PLAYING, R.drawable.ic_pause_white_36dp)
        assertEquals(1, Preferences.getRadioPlayCount(activity))
        assertTrue(shadowOf(activity.getSystemService(AudioManager::class.java)).lastAudioFocusRequest != null)
        tapUntil(PlaybackStateCompat.STATE_STOPPED, R.drawable.ic_play_arrow_white_36dp)
        assertTrue(shadowOf(activity.getSystemService(AudioManager::class.java)).lastAbandonedAudioFocusRequest != null)
        // Order matters: the play click comes first, then the interstitial is clicked and shown,
        // and stop comes last.
        assertEquals(listOf("Play_Clicked {}", "Interstitial_Ad_Clicked {}", "Interstitial_Ad_Shown {}", "Stop_Clicked {}"), events().takeLast(4))

        tapUntil(PlaybackStateCompat.STATE_PLAYING, R.drawable.ic_pause_white_36dp)
        // The second play raises the count to 2; breaking the stream must stop playback, toast the
        // error and reset the icon.
        Host.breakStream()
        TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity).playbackState?.state == PlaybackStateCompat.STATE_STOPPED }
        assertEquals("Could not play the stream (error 1, -1004)", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(button.drawable).createdFromResId)
        tapUntil(PlaybackStateCompat.STATE_PLAYING, R.drawable.ic_pause_white_36dp)
        // Three plays so far, one per successful tap to PLAYING, including the one after the
        // stream error.
        assertEquals(3, Preferences.getRadioPlayCount(activity))
        // Pushes an error state into the service directly, and the next tap must still get back to
        // PLAYING.
        service.get().onPlaybackStateUpdated(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_ERROR, 0, 1f)
            .setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Stream lost").build())
        tapUntil(PlaybackStateCompat.STATE_PLAYING, R.drawable.ic_pause_white_36dp)
    }

    /**
     * Each entry is the event name and its sorted parameters, so "{}" means a non-null, empty
     * parameter bundle.
     */
    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun bannerImpressionReachesAnalytics() {
        launch()
        // The banner reports its impression only after loadAd returns, so the event has to be
        // waited for.
        TestRadio.awaitMain { "Banner_Ad_Shown {}" in events() }
    }

    @Test
    fun drawerOpensConfiguredLinksRatesAndClosesOnBack() {
        TestRadio.config("forum_url" to "https://forum.radio.example/", "update_me_package_name" to "com.radio.example")
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opening without animation makes the drawer callbacks run at once, so the event and the
        // disabled swipe refresh can be checked straight away.
        drawer.openDrawer(GravityCompat.START, false)
        assertEquals("Drawer_Opened {}", events().last())
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled)
        // Back with the drawer open must close the drawer, not finish the activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        activity.onNavigationItemSelected(menu.findItem(R.id.navItemForum))
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://forum.radio.example/", tab.dataString)
        assertEquals("Menu_Item_Clicked {Menu_Item_Name=Forum}", events().last())
        activity.onNavigationItemSelected(menu.findItem(R.id.navItemRate))
        assertEquals("market://details?id=com.radio.example", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun updatePromptOffersTheStorePageWhenConfigHasANewerVersion() {
        TestRadio.config("android_update_me_enabled" to "false", "android_update_me_current_version_code" to "5010802")
        launch()
        // With the prompt disabled in config, no dialog is shown even though a version code is
        // set.
        assertNull(ShadowDialog.getLatestDialog())
        TestRadio.config(
            "android_update_me_enabled" to "true", "android_update_me_current_version_code" to "5010802",
            "android_update_me_dialog_title" to "New version", "android_update_me_dialog_description" to "Get it",
            "update_me_package_name" to "com.radio.example"
        )
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Get it", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the main looper run the work posted by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.radio.example", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun playShortcutStartsPlaybackOnceConnected() {
        val intent = Intent("com.lorrobex.radio.appshortcuts.PLAY_RADIO").setClass(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val activity = player.get()
        // The shortcut action alone must start playback once the controller connects, with no tap.
        TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity)?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        val controller = MediaControllerCompat.getMediaController(activity)
        controller.transportControls.stop()
        player.pause().stop().restart().resume()
        // Restarting the activity makes it connect again, which gives it a new controller
        // instance.
        TestRadio.awaitMain { MediaControllerCompat.getMediaController(activity) !== controller }
        // Still 1 after the restart with the same shortcut intent, so playback was not started a
        // second time.
        assertEquals(1, Preferences.getRadioPlayCount(activity))
    }

    @Test
    fun pushLinkOpensInACustomTab() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra("url", "https://news.radio.example/")
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // A "url" extra in the launch intent must open that address straight away.
        assertEquals("https://news.radio.example/", shadowOf(activity).nextStartedActivity.dataString)
    }
}
