/*
 * Stand-in for Google Mobile Ads' ad request (an ad service, not rebuilt).
 */
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
