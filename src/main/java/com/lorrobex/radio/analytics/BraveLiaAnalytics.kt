/*
 * Turns app actions such as play, stop, ad impressions, drawer opens and menu clicks into named
 * events on a single EventTracker. Every trigger sends an empty property map except
 * triggerMenuItemClicked, which sends one entry.
 */
package com.lorrobex.radio.analytics

class BraveLiaAnalytics(private val eventTracker: EventTracker) {

    fun triggerPlayClicked() =
        eventTracker.track(EVENT_NAME_PLAY_CLICKED, emptyMap())

    fun triggerStopClicked() =
        eventTracker.track(EVENT_NAME_STOP_CLICKED, emptyMap())

    fun triggerBannerAdShown() =
        eventTracker.track(EVENT_NAME_BANNER_AD_SHOWN, emptyMap())

    fun triggerBannerAdClicked() =
        eventTracker.track(EVENT_NAME_BANNER_AD_CLICKED, emptyMap())

    fun triggerInterstitialAdShown() =
        eventTracker.track(EVENT_NAME_INTERSTITIAL_AD_SHOWN, emptyMap())

    fun triggerInterstitialAdClicked() =
        eventTracker.track(EVENT_NAME_INTERSTITIAL_AD_CLICKED, emptyMap())

    fun triggerDrawerOpened() =
        eventTracker.track(EVENT_NAME_DRAWER_OPENED, emptyMap())

    /**
     * For example, triggerMenuItemClicked("Settings") tracks Menu_Item_Clicked with
     * {Menu_Item_Name=Settings}. If the tracker is FirebaseEventTracker, the String goes into the
     * Bundle through its CharSequence branch.
     */
    fun triggerMenuItemClicked(menuItemName: String) =
        eventTracker.track(EVENT_NAME_MENU_ITEM_CLICKED, mapOf(PROPERTY_MENU_ITEM_NAME to menuItemName))

    /**
     * These names are passed to the tracker unchanged, so AppEventTracker's acceptEvent filters
     * see exactly these strings.
     */
    companion object {
        private const val EVENT_NAME_PLAY_CLICKED = "Play_Clicked"
        private const val EVENT_NAME_STOP_CLICKED = "Stop_Clicked"
        private const val EVENT_NAME_BANNER_AD_SHOWN = "Banner_Ad_Shown"
        private const val EVENT_NAME_BANNER_AD_CLICKED = "Banner_Ad_Clicked"
        private const val EVENT_NAME_INTERSTITIAL_AD_SHOWN = "Interstitial_Ad_Shown"
        private const val EVENT_NAME_INTERSTITIAL_AD_CLICKED = "Interstitial_Ad_Clicked"
        private const val EVENT_NAME_DRAWER_OPENED = "Drawer_Opened"
        private const val EVENT_NAME_MENU_ITEM_CLICKED = "Menu_Item_Clicked"
        private const val PROPERTY_MENU_ITEM_NAME = "Menu_Item_Name"
    }
}
