/*
 * Adds AdMob banner and interstitial ads to activities that also carry the drawer and
 * swipe-to-refresh behaviour of their parent classes. Both ads are set up in setContentView, after
 * the parents have installed the layout. The banner then follows the activity's resume, pause and
 * destroy events. Ad impressions and opens are reported through the inherited analytics.
 */
package com.lorrobex.radio.core

import com.lorrobex.radio.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * Base [AppCompatActivity] providing an interstitial and banner ad
 */
abstract class BaseAdsActivity : BaseSwipeToRefreshActivity() {

  /**
   * Banner ad view
   */
  private val bannerAdView by lazy {
    findViewById<AdView>(R.id.banner_ad_view)
  }

  private lateinit var interstitialAd: InterstitialAd

  override fun setContentView(layoutResID: Int) {
    // The parents run first, so the layout holding the banner view exists before its lazy lookup.
    super.setContentView(layoutResID)

    // Setup interstitial and banner ads
    setupInterstitialAd()
    setupBannerAd()
  }

  override fun onResume() {
    super.onResume()
    bannerAdView.resume()
  }

  override fun onPause() {
    super.onPause()
    bannerAdView.pause()
  }

  override fun onDestroy() {
    super.onDestroy()
    bannerAdView.destroy()
  }

  /**
   * Displays an interstitial ad if it has been loaded
   */
  fun showInterstitialAd() {
    // This needs setContentView to have run first, because interstitialAd is lateinit. While no ad
    // is loaded, the call does nothing.
    if (interstitialAd.isLoaded) {
      interstitialAd.show()
    }
  }

  private fun setupBannerAd() {
    // Load new ad request
    bannerAdView.loadAd(AdRequest.Builder().build())

    bannerAdView.adListener = object : AdListener() {

      override fun onAdImpression() {
        analytics.triggerBannerAdShown()
      }

      override fun onAdOpened() {
        analytics.triggerBannerAdClicked()
      }

    }
  }

  private fun setupInterstitialAd() {
    // Setup AdMob interstitial ad
    interstitialAd = InterstitialAd(this)
    interstitialAd.adUnitId = getString(R.string.ads_interstitial_ad_unit_id)
    interstitialAd.adListener = object : AdListener() {

      override fun onAdImpression() {
        analytics.triggerInterstitialAdShown()
      }

      override fun onAdClosed() {
        // Each closed ad starts a new request, so a later call can show a fresh one.
        requestNewInterstitial()
      }

      override fun onAdOpened() {
        analytics.triggerInterstitialAdClicked()
      }

    }

    requestNewInterstitial()
  }

  private fun requestNewInterstitial() {
    interstitialAd.loadAd(AdRequest.Builder().build())
  }

}
