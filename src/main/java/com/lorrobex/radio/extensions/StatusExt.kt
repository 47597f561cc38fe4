/*
 * Maps a Status to media-session metadata, with the song as the title and the current listener
 * count as the subtitle.
 */
package com.lorrobex.radio.extensions

import android.support.v4.media.MediaMetadataCompat
import com.bravelia.data.Status

/**
 * Creates [MediaMetadataCompat] from [Status]
 */
fun Status.toMetadata() = this.run {
  // Every occurrence is removed, so "Now playing Song" becomes "Song".
  val title = info.currentSong.replace("Now playing ", "")
  val subtitle = listeners.current.toString()
  MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
    .build()
}
