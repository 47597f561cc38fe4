/*
 * Holds the text fields of a status reply, each kept as a string.
 */
package com.bravelia.data

data class Info(
    val currentSong: String,
    val serverURL: String,
    val serverTitle: String,
    val webHitsCount: String,
    val streamHitsCount: String
)
