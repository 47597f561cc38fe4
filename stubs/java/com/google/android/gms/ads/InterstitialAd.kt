/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt): loadAd readies a
 * placeholder ad at once; show reports it opened, seen and closed, after which it must be loaded again.
 */
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(private val context: Context) {

    var adUnitId: String = ""
    var adListener: AdListener? = null
    var isLoaded: Boolean = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.apply {
            onAdOpened()
            onAdImpression()
            onAdClosed()
        }
    }
}
