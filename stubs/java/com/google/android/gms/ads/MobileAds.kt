/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): the plain parts that let the app's
 * code run. MobileAds.initialize only notes the app id in the Android log.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, appId: String) {
        Log.i("MobileAds", "initialize $appId")
    }
}
