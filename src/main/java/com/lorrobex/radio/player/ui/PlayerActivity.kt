/*
 * Runs the radio player screen. A MediaBrowserCompat binds to MusicService, and once it connects,
 * a MediaControllerCompat feeds playback state and metadata into the play/pause icon, the loading
 * bar and two text views. PlayerViewModel separately loads status into the same text views through
 * LiveData. The browser connects in onStart and disconnects in onStop, so a transport command sent
 * while disconnected finds no controller and is dropped. A shortcut launch holds playback back
 * until the controller connects.
 */
package com.lorrobex.radio.player.ui

import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.content.pm.ShortcutManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lorrobex.radio.R
import com.lorrobex.radio.common.RadioPlayCounter
import com.lorrobex.radio.config.AdmobConfig
import com.lorrobex.radio.core.BaseAdsActivity
import com.lorrobex.radio.extensions.openCustomTab
import com.lorrobex.radio.launcher.launcher
import com.lorrobex.radio.player.service.MusicService
import com.google.android.material.floatingactionbutton.FloatingActionButton

import timber.log.Timber

class PlayerActivity : BaseAdsActivity() {

    /**
     * Set by checkExtras on a shortcut launch and used once in onMediaControllerConnected, because
     * play cannot be sent before a controller exists.
     */
    private var autoStartRadio = false
    private lateinit var mediaBrowser: MediaBrowserCompat
    private lateinit var viewModel: PlayerViewModel
    /**
     * Views are looked up lazily on first use, so none of them may be touched before
     * setContentView in onCreate.
     */
    private val playPauseButton: FloatingActionButton by lazy {
        findViewById(R.id.play_pause_button)
    }
    private val progressBar: ProgressBar by lazy {
        findViewById(R.id.progress_bar)
    }
    private val tvCurrentListeners: TextView by lazy {
        findViewById(R.id.tv_current_listeners)
    }

    private val tvCurrentSong: TextView by lazy {
        findViewById(R.id.tv_current_song)
    }

    private val admobConfig = AdmobConfig()

    /**
     * The session token is read only after the browser reports a connection, which follows
     * mediaBrowser.connect() in onStart.
     */
    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            try {
                connectToSession(mediaBrowser.sessionToken)
            } catch (e: RemoteException) {
                Timber.e(e, "could not connect media controller")
            }
        }
    }

    /**
     * Registered in connectToSession and removed in onStop. It forwards to the activity's
     * handlers, so live updates and the first sync in onMediaControllerConnected share one code
     * path.
     */
    private val mediaControllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            this@PlayerActivity.onPlaybackStateChanged(state)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            this@PlayerActivity.onMetadataChanged(metadata)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so the layout inflates
        // with it.
        setTheme(R.style.AppTheme_NoActionBar)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // ViewModelProvider keeps the same instance across configuration changes, so the view
        // model's init fetch is not repeated on rotation.
        viewModel = ViewModelProvider(this, PlayerViewModelFactory.create(launcher)).get(
            PlayerViewModel::class.java
        )
        // Only constructed here; connecting waits until onStart.
        mediaBrowser = MediaBrowserCompat(
            this@PlayerActivity,
            ComponentName(this@PlayerActivity, MusicService::class.java),
            connectionCallback, null
        )
        // A TextView scrolls a marquee only while it is selected.
        tvCurrentSong.isSelected = true
        updateManager.showUpdateAvailableDialog(this)
        setupViews()
        checkExtras()
        observeViewState()
    }

    private fun observeViewState() {
        // Loading toggles the base class swipe-refresh indicator. Success writes song and listener
        // text, which media session metadata can later overwrite and the reverse. Error only shows
        // a toast and keeps the previous text.
        viewModel.viewState.observe(this@PlayerActivity, Observer { state ->
            when (state) {
                is ViewState.Loading -> setSwipeRefreshing(true)
                is ViewState.Success -> {
                    setSwipeRefreshing(false)
                    updateCurrentSong(state.currentSong)
                    updateListenersCount(state.listeners)
                }
                is ViewState.Error -> {
                    setSwipeRefreshing(false)
                    Toast.makeText(this, state.message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun setupViews() {
        playPauseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null controller, before connection or after onStop, counts as STATE_NONE.
                // startRadio then still records analytics and the play count, but no play command
                // is sent.
                val controller = MediaControllerCompat.getMediaController(this@PlayerActivity)
                val state = controller?.playbackState?.state ?: PlaybackStateCompat.STATE_NONE
                // Any state not listed here makes a tap do nothing.
                when (state) {
                    // Tapping in ERROR retries by starting playback, while tapping during
                    // CONNECTING or BUFFERING stops it.
                    PlaybackStateCompat.STATE_PAUSED,
                    PlaybackStateCompat.STATE_STOPPED,
                    PlaybackStateCompat.STATE_ERROR,
                    PlaybackStateCompat.STATE_NONE -> {
                        startRadio()
                    }
                    PlaybackStateCompat.STATE_CONNECTING,
                    PlaybackStateCompat.STATE_BUFFERING,
                    PlaybackStateCompat.STATE_PLAYING -> {
                        stopRadio()
                    }
                }

            }
        })
    }

    private fun checkExtras() {
        // A shortcut launch only sets a flag here; playback begins after the media controller
        // connects.
        if (ACTION_PLAY == intent.action) {
            reportShortcutUsed()
            autoStartRadio = true
        }
        // The two checks are independent, so one intent can both auto-start playback and open a
        // custom tab.
        if (intent.hasExtra(KEY_PUSH_NOTIFICATION_URL)) {
            val url = intent.getStringExtra(KEY_PUSH_NOTIFICATION_URL)!!
            Timber.i("checkExtras: opening url: %s", url)
            openCustomTab(url)
        } else {
            Timber.i("onCreate: No extras")
        }
    }

    private fun reportShortcutUsed() {
        // ShortcutManager exists only from API 25 (N_MR1), so older devices skip the report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = getSystemService(ShortcutManager::class.java)
            shortcutManager?.reportShortcutUsed(SHORTCUT_PLAY_ID)
        }
    }

    private fun startRadio() {
        // Play is sent before the interstitial check, so an ad may appear while the stream starts.
        // The play counter goes up on every call, even when no controller was present.
        analytics.triggerPlayClicked()
        MediaControllerCompat.getMediaController(this@PlayerActivity)?.transportControls?.play()
        if (admobConfig.canShowInterstitialAtStart()) {
            showInterstitialAd()
        }
        RadioPlayCounter.increment(this@PlayerActivity)
    }

    private fun stopRadio() {
        analytics.triggerStopClicked()
        // Mirrors startRadio, with the stop-specific ad check and no counter update.
        MediaControllerCompat.getMediaController(this@PlayerActivity)?.transportControls?.stop()
        if (admobConfig.canShowInterstitialAtStop()) {
            showInterstitialAd()
        }
    }

    override fun onStart() {
        super.onStart()
        // Completes asynchronously in connectionCallback.onConnected.
        mediaBrowser.connect()
    }

    override fun onStop() {
        super.onStop()
        // The callback is unregistered before disconnecting, so no updates reach a stopped
        // activity. The next onStart builds a new controller and registers again.
        MediaControllerCompat.getMediaController(this@PlayerActivity)?.unregisterCallback(mediaControllerCallback)
        mediaBrowser.disconnect()
    }

    private fun connectToSession(token: MediaSessionCompat.Token) {
        val mediaController = MediaControllerCompat(this, token)
        // Stores the controller on the activity for every getMediaController call. This must come
        // before onMediaControllerConnected, which reads it back.
        MediaControllerCompat.setMediaController(this, mediaController)
        mediaController.registerCallback(mediaControllerCallback)
        onMediaControllerConnected()
    }

    private fun onMediaControllerConnected() {
        val mediaController = MediaControllerCompat.getMediaController(this@PlayerActivity)
        // Replays the current metadata and state, so the UI matches a service that was already
        // playing before the activity bound to it.
        onMetadataChanged(mediaController.metadata)
        onPlaybackStateChanged(mediaController.playbackState)
        if (autoStartRadio) {
            // Cleared first, so a later reconnect after onStop and onStart does not start the
            // radio again.
            autoStartRadio = false
            startRadio()
        }
    }

    /**
     * Re-runs the status load, which emits Loading and then Success or Error to observeViewState.
     */
    override fun refreshStatus() {
        viewModel.fetchRadioStatus()
    }

    private fun updateListenersCount(count: String) {
        tvCurrentListeners.text = count
    }

    private fun updateCurrentSong(song: String) {
        tvCurrentSong.text = song
    }

    private fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    private fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    private fun showPlayButton() {
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp)
    }

    private fun showStopButton() {
        playPauseButton.setImageResource(R.drawable.ic_pause_white_36dp)
    }

    /**
     * showPlay stays false for PLAYING, ERROR, BUFFERING, CONNECTING and any unlisted state, so
     * those show the pause icon. NONE, STOPPED and PAUSED show play, and NONE leaves the loading
     * bar as it was.
     */
    private fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        var showPlay = false
        when (state.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                hideLoading()
            }
            PlaybackStateCompat.STATE_NONE -> showPlay = true
            PlaybackStateCompat.STATE_STOPPED,
            PlaybackStateCompat.STATE_PAUSED -> {
                hideLoading()
                showPlay = true
            }

            PlaybackStateCompat.STATE_ERROR -> {
                Timber.e("error playbackState: $state" + ".errorMessage")
                hideLoading()
                Toast.makeText(this, state.errorMessage.toString(), Toast.LENGTH_LONG).show()
            }
            // The bar shown here is hidden again on PLAYING, STOPPED, PAUSED or ERROR.
            PlaybackStateCompat.STATE_BUFFERING,
            PlaybackStateCompat.STATE_CONNECTING -> showLoading()
        }

        if (showPlay) {
            showPlayButton()
        } else {
            showStopButton()
        }
    }

    private fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // A title of Song A becomes "Now playing Song A". A missing title or subtitle leaves that
        // text view unchanged.
        metadata?.description?.title?.let { title ->
            val nowPlaying = "Now playing $title"
            updateCurrentSong(nowPlaying)
        }
        // The subtitle goes into the listener text view, the same view the view model fills with
        // the listener count.
        metadata?.description?.subtitle?.let { subtitle ->
            updateListenersCount(subtitle.toString())
        }
    }

    companion object {
        /**
         * ACTION_PLAY is matched against the intent action in checkExtras, and SHORTCUT_PLAY_ID is
         * passed to reportShortcutUsed.
         */
        private const val ACTION_PLAY = "com.lorrobex.radio.appshortcuts.PLAY_RADIO"
        private const val SHORTCUT_PLAY_ID = "play_dhol_radio"
        private const val KEY_PUSH_NOTIFICATION_URL = "url"
    }
}
