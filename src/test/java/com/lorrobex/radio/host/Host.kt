package com.lorrobex.radio.host

import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import androidx.media.MediaBrowserServiceCompat
import com.lorrobex.radio.player.service.MusicService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * What Android does for the app and Robolectric does not, shared by the tests and the start.
 */
object Host {
    /**
     * Creates MusicService and hands its binder to the app, as Android binds the player's MediaBrowser.
     */
    fun bindMusicService(): ServiceController<MusicService> {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MusicService::class.java).create()
        val binder = service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)
        return service
    }

    private var player: ShadowMediaPlayer? = null

    /**
     * The device: the stream at [url] buffers and then plays (for an hour).
     */
    fun stream(url: String) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
    }

    /**
     * The device: the stream that plays breaks off with a MediaPlayer error.
     */
    fun breakStream() = player!!.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
}
