/*
 * Stand-in for Google Mobile Ads' listener (an ad service, not rebuilt): the events the app handles.
 */
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdImpression() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}
