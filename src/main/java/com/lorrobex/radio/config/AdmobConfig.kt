/*
 * Gates interstitial ads on two remote config values, read anew on each call: an on/off flag and a
 * trigger string that must exactly match the moment being asked about.
 */
package com.lorrobex.radio.config

class AdmobConfig : BaseConfig() {

    fun canShowInterstitialAtStart(): Boolean =
        isInterstitialEnabled && interstitialTrigger == "start"

    fun canShowInterstitialAtStop(): Boolean =
        isInterstitialEnabled && interstitialTrigger == "stopMediaPlayer"

    private val isInterstitialEnabled: Boolean
        get() = getBoolean(SHOW_INTERSTITIAL)

    private val interstitialTrigger: String
        get() = getString(INTERSTITIAL_AD_TRIGGER_FUNCTION)

    companion object {
        private const val SHOW_INTERSTITIAL = "show_interstitial"
        private const val INTERSTITIAL_AD_TRIGGER_FUNCTION = "interstitial_ad_trigger_function"
    }
}
