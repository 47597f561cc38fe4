/*
 * Requests and abandons full audio focus for playback, choosing the focus API by the device's SDK
 * level. On API 26 and above, both calls build an AudioFocusRequest from the listener with
 * media/music attributes. Older devices fall back to the legacy calls that take the listener and,
 * for requests, a stream type.
 */
package com.lorrobex.radio.extensions

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O
import androidx.annotation.RequiresApi

fun AudioManager.requestAudioFocusCompat(listener: AudioManager.OnAudioFocusChangeListener) = if (SDK_INT >= O) {
  requestAudioFocus(createAudioFocusRequest(listener))
} else {
  requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
}

fun AudioManager.abandonAudioFocusCompat(listener: AudioManager.OnAudioFocusChangeListener) = if (SDK_INT >= O) {
  abandonAudioFocusRequest(createAudioFocusRequest(listener))
} else {
  abandonAudioFocus(listener)
}


/**
 * Asks for permanent gain and lets the system grant focus later when it is refused for now. It
 * also lets the system duck the volume instead of the app pausing.
 */
@RequiresApi(O)
private fun createAudioFocusRequest(listener: AudioManager.OnAudioFocusChangeListener) =
  AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
    .setOnAudioFocusChangeListener(listener)
    .setAcceptsDelayedFocusGain(true)
    .setWillPauseWhenDucked(false)
    .setAudioAttributes(getPlaybackAttributes())
    .build()

@RequiresApi(O)
private fun getPlaybackAttributes() = AudioAttributes.Builder()
  .setUsage(AudioAttributes.USAGE_MEDIA)
  .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
  .build()
