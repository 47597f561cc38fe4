/*
 * Stand-in for Google Mobile Ads' banner (an ad service, not rebuilt): a placeholder that shows "Ad".
 * After loadAd returns it reports the impression to its listener, as a real load would later; a tap
 * reports the ad opened. Nothing is shown or reported once it is paused or destroyed.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    var adListener: AdListener? = null
    private var active = true

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
        setOnClickListener { if (active) adListener?.onAdOpened() }
    }

    fun loadAd(request: AdRequest) {
        post { if (active) adListener?.onAdImpression() }
    }

    fun resume() {
        active = true
    }

    fun pause() {
        active = false
    }

    fun destroy() {
        active = false
        adListener = null
    }
}
