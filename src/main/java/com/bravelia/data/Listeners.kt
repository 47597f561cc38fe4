/*
 * Mutable integer listener counts and bitrate for the stream, nested inside Status.
 */
package com.bravelia.data

data class Listeners(
    var current: Int,
    var max: Int,
    var bitrate: Int,
    var peak: Int,
    var iphoneMix: Int,
    var androidOthers: Int,
    var website: Int,
    var officialAndroidApp: Int
)
