/*
 * Starts the application from its manifest under Robolectric after TestRadio has prepared the mock
 * server and remote-config file. It then checks four things: the stream URL came from that config,
 * crash keys were logged, a CrashReportingTree is planted in Timber, and the ads SDK logged
 * something.
 */
package com.lorrobex.radio

import com.lorrobex.radio.common.CrashReportingTree
import com.lorrobex.radio.host.HostSecureSettings
import com.lorrobex.radio.launcher.launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class BraveLiaAppTest {
    companion object {
        /**
         * Runs before Robolectric creates the application, so the config file property is set when
         * the app starts.
         */
        @BeforeClass
        @JvmStatic
        fun startRadio() = TestRadio.start()
    }

    @Test
    fun startsFromManifestWithRemoteConfigCrashKeysAndLogger() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BraveLiaApp)
        assertEquals(TestRadio.streamUrl, app.launcher.configComponent.radioConfig.serverUrl)
        // The crash keys are checked through the lines logged under the Crashlytics tag.
        val crashLog = ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg }
        assertTrue(crashLog.contains("key Device_Id = ${HostSecureSettings.DEVICE_ID}"))
        assertTrue(crashLog.containsAll(listOf("key Environment = production", "key Version_Code = 5010801")))
        assertTrue(Timber.forest().any { it is CrashReportingTree })
        assertTrue(ShadowLog.getLogsForTag("MobileAds").isNotEmpty())
    }
}
