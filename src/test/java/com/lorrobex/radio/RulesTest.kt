/*
 * Robolectric tests of rules that other code relies on, each driving one component directly. The
 * components are the event tracker fan-out, crash-reporting filtering, the ad and update rules
 * read from remote config, and base-URL joining for the status API. Results are read from
 * ShadowLog tags or from the mock server.
 */
package com.lorrobex.radio

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorrobex.radio.analytics.AppEventTracker
import com.lorrobex.radio.analytics.EventTracker
import com.lorrobex.radio.analytics.FirebaseEventTracker
import com.lorrobex.radio.common.CrashReportingTree
import com.lorrobex.radio.config.AdmobConfig
import com.lorrobex.radio.config.AppUpdateConfig
import com.lorrobex.radio.core.network.NetworkComponentImpl
import com.lorrobex.radio.core.network.NetworkConfig
import com.bravelia.data.StatusApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The rules that the jobs rest on: analytics, crash reporting, ads and update config, the base URL.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startRadio() = TestRadio.start()
    }

    /**
     * Message texts logged under one tag, in the order they were logged.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun appEventTrackerPassesOnlyEnabledAcceptingTrackersAndFirebaseGetsABundle() {
        // Records the name of every event it is asked to track.
        class Tracker(val on: Boolean, val accepts: Boolean) : EventTracker {
            val seen = mutableListOf<String>()
            override fun enabled() = on
            override fun acceptEvent(name: String) = accepts
            override fun track(name: String, properties: Map<String, Any>) {
                seen += name
            }
        }
        // Trackers that are on and accepting, off and accepting, and on and refusing.
        val trackers = listOf(Tracker(true, true), Tracker(false, true), Tracker(true, false))
        AppEventTracker(trackers + FirebaseEventTracker(RuntimeEnvironment.getApplication()))
            .track("Menu_Item_Clicked", mapOf("Menu_Item_Name" to "Forum", "Count" to 3))
        // Only the tracker that is both enabled and accepting saw the event.
        assertEquals(listOf(listOf("Menu_Item_Clicked"), emptyList(), emptyList()), trackers.map { it.seen })
        // The logged bundle holds the string property but not "Count" = 3, so the numeric value
        // does not reach the bundle.
        assertEquals("Menu_Item_Clicked {Menu_Item_Name=Forum}", logs("FirebaseAnalytics").last())
    }

    @Test
    fun crashReportingTreeRecordsOnlyEntriesWithAThrowableAboveDebug() {
        val tree = CrashReportingTree(FirebaseCrashlytics.getInstance())
        // Cleared first, so only entries from this test are counted.
        ShadowLog.clear()
        // Of the four calls, only the error and the warning carry a throwable at or above warning
        // level; the other two must not be recorded.
        tree.e(IllegalStateException("boom"), "failed")
        tree.w(RuntimeException(), "slow")
        tree.e("no throwable")
        tree.d(RuntimeException(), "debug")
        val entries = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        assertEquals(2, entries.size)
        assertEquals("boom", entries[0].throwable.message)
        // 5 is Android's Log.WARN priority. The warning has no tag, so it is logged as "null".
        assertTrue(entries[1].msg.startsWith("log 5: null: slow"))
    }

    @Test
    fun adTriggersAndUpdateVersionRuleFollowRemoteConfig() {
        // With the trigger set to stopMediaPlayer, the interstitial may show at stop but not at
        // start.
        TestRadio.config("show_interstitial" to "true", "interstitial_ad_trigger_function" to "stopMediaPlayer")
        assertFalse(AdmobConfig().canShowInterstitialAtStart())
        assertTrue(AdmobConfig().canShowInterstitialAtStop())
        // With show_interstitial off, the stop trigger alone does not allow an ad.
        TestRadio.config("show_interstitial" to "false", "interstitial_ad_trigger_function" to "stopMediaPlayer")
        assertFalse(AdmobConfig().canShowInterstitialAtStop())

        // An update is offered only when the installed code is below the configured one; an equal
        // code gets no offer.
        TestRadio.config("android_update_me_enabled" to "true", "android_update_me_current_version_code" to "5010801")
        assertFalse(AppUpdateConfig().isUpdateAvailable(5010801))
        assertTrue(AppUpdateConfig().isUpdateAvailable(5010800))
    }

    @Test
    fun baseUrlWithoutTrailingSlashStillReachesStatusPhp() {
        TestRadio.status = TestRadio.statusReply("Artist - Song", 12)
        // The base URL has no trailing slash; the recorded path shows status.php still lands under
        // /android/api/.
        val api = NetworkComponentImpl(false, NetworkConfig(TestRadio.server.url("/android/api").toString())).create(StatusApi::class.java)
        assertEquals(12, runBlocking { api.getRadioStatus() }.body()!!.listeners.current)
        assertEquals("/android/api/status.php", TestRadio.server.takeRequest().path)
    }
}
