/*
 * A Robolectric run used as a launch script rather than a set of checks. It binds MusicService and
 * stubs the configured stream the way the device would. Then it starts PlayerActivity from the
 * package's launch intent, waits for the first refresh to finish, and prints the song, listener
 * count, play button state and latest toast.
 */
package com.lorrobex.radio.host

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrobex.radio.R
import com.lorrobex.radio.TestRadio
import com.lorrobex.radio.launcher.launcher
import com.lorrobex.radio.player.ui.PlayerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start (scripts/start-app.sh, not a test): the app as Android starts it, with the host's part,
 * and what its player screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Bound before the activity is built, so the player's MediaBrowser finds the service's
        // binder when it connects.
        Host.bindMusicService()
        // The stream must be registered before the first MediaPlayer is created, or that player
        // has no media to play.
        Host.stream(app.launcher.configComponent.radioConfig.serverUrl)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, launch).setup().get()
        // The refresh ends once the status reply has come back from the other thread and reached
        // the main looper.
        TestRadio.awaitMain { !activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        // Yields the resource id the button's drawable was loaded from, printed below by its entry
        // name.
        val icon = shadowOf(activity.findViewById<ImageView>(R.id.play_pause_button).drawable).createdFromResId
        val progress = activity.findViewById<View>(R.id.progress_bar).visibility == View.VISIBLE
        // Without any toast the last line reads "none".
        listOf(
            "song: " + activity.findViewById<TextView>(R.id.tv_current_song).text,
            "listeners: " + activity.findViewById<TextView>(R.id.tv_current_listeners).text,
            "button: " + activity.resources.getResourceEntryName(icon) + (if (progress) ", progress bar shown" else ", no progress bar"),
            "toast: " + (ShadowToast.getTextOfLatestToast() ?: "none")
        ).forEach { println("player screen> $it") }
    }
}
