/*
 * Robolectric shadows that play the system media-session service. HostMediaSession keeps every
 * session that receives a callback, and HostMediaController keeps every controller it constructs,
 * both in static lists. A controller's transport controls and media buttons are looked up by
 * session token and posted to that session's callback on the main looper. Tests therefore must
 * idle the looper, for example with TestRadio.awaitMain, to see the effect. Metadata set on a
 * session is pushed to every kept controller with the same token. Both lists are emptied by the
 * Resetter between tests.
 */
package com.lorrobex.radio.host

import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector

/**
 * The host parts that Robolectric's device lacks, named in robolectric.properties for every test and
 * the start (with HostSecureSettings): the system's media-session service, which hands a controller's
 * transport controls and media buttons to its session's callback and the session's metadata to its
 * controllers.
 */
@Implements(MediaSession::class)
class HostMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var session: MediaSession
    private var callback: MediaSession.Callback? = null

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        this.callback = callback
        // A session is added once, on its first callback. Several sessions may share a token;
        // callbackFor picks the newest.
        if (this !in sessions) sessions += this
        // The @Direct reflector calls the real framework method rather than this shadow again.
        Reflector.reflector(SessionReflector::class.java, session).setCallback(callback, handler)
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        Reflector.reflector(SessionReflector::class.java, session).setMetadata(metadata)
        // Mirrors the real service: only controllers bound to this session's token receive the
        // metadata.
        controllers.filter { it.sessionToken == session.sessionToken }.forEach {
            // The value is stored first, so a listener that reads the controller's metadata in
            // onMetadataChanged sees the new value.
            Shadow.extract<ShadowMediaController>(it).setMetadata(metadata)
            Shadow.extract<ShadowMediaController>(it).executeOnMetadataChanged(metadata)
        }
    }

    @ForType(MediaSession::class)
    interface SessionReflector {
        @Direct
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?)

        @Direct
        fun setMetadata(metadata: MediaMetadata?)
    }

    companion object {
        private val sessions = mutableListOf<HostMediaSession>()
        val controllers = mutableListOf<MediaController>()

        /**
         * Uses the most recently registered session for the token, or null when none has a
         * callback.
         */
        fun callbackFor(token: MediaSession.Token): MediaSession.Callback? =
            sessions.lastOrNull { it.session.sessionToken == token }?.callback

        @JvmStatic
        @Resetter
        fun clear() {
            sessions.clear()
            controllers.clear()
        }
    }
}

@Implements(MediaController::class)
class HostMediaController : ShadowMediaController() {
    @RealObject
    private lateinit var controller: MediaController

    @Implementation
    override fun __constructor__(context: android.content.Context, token: MediaSession.Token) {
        super.__constructor__(context, token)
        // Every controller built from a token is kept, so later metadata can reach it.
        HostMediaSession.controllers += controller
    }

    @Implementation
    protected fun dispatchMediaButtonEvent(keyEvent: KeyEvent): Boolean {
        // With no session callback for the token, the press is reported as not handled.
        val callback = HostMediaSession.callbackFor(controller.sessionToken) ?: return false
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)
        // Posted rather than called, so true is returned before the session sees the key.
        Handler(Looper.getMainLooper()).post { callback.onMediaButtonEvent(intent) }
        return true
    }
}

@Implements(MediaController.TransportControls::class)
class HostTransportControls {
    @RealObject
    private lateinit var controls: MediaController.TransportControls

    @Implementation
    protected fun play() = dispatch { it.onPlay() }

    @Implementation
    protected fun pause() = dispatch { it.onPause() }

    @Implementation
    protected fun stop() = dispatch { it.onStop() }

    /**
     * Reads the enclosing MediaController from the TransportControls object's outer-instance
     * field. Commands for a token with no session callback are dropped.
     */
    private fun dispatch(command: (MediaSession.Callback) -> Unit) {
        val controller = ReflectionHelpers.getField<MediaController>(controls, "this$0")
        HostMediaSession.callbackFor(controller.sessionToken)?.let { callback ->
            Handler(Looper.getMainLooper()).post { command(callback) }
        }
    }
}
