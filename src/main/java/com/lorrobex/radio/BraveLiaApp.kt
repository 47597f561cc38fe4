/*
 * Sets up app-wide services once per process when Android creates the Application: logging first,
 * then crash reporting, then ads, then the launcher. The class is also the LauncherProvider and
 * AppInitializer, so other code can reach the launcher through the Application instance or call
 * initialize() again.
 */
package com.lorrobex.radio

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings
import com.lorrobex.radio.common.CrashReportingTree
import com.lorrobex.radio.launcher.AppInitializer
import com.lorrobex.radio.launcher.Launcher
import com.lorrobex.radio.launcher.LauncherImpl
import com.lorrobex.radio.launcher.LauncherProvider
import com.google.android.gms.ads.MobileAds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class BraveLiaApp : Application(), LauncherProvider, AppInitializer {

    /**
     * Assigned only in initLauncher, so reading launcher before initialize() has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _launcher: Launcher
    override val launcher: Launcher
        get() = _launcher

    override fun onCreate() {
        super.onCreate()
        initialize()
    }

    override fun initialize() {
        // The Timber tree is planted first so that anything the later steps log reaches
        // Crashlytics.
        initLogger()
        initCrashlytics()
        initMobileAds()
        initLauncher()
    }

    private fun initLauncher() {
        _launcher = LauncherImpl(this, false)
    }

    private fun initCrashlytics() {
        @SuppressLint("HardwareIds")
        fun getDeviceId(): String {
            // Reads Settings.Secure.ANDROID_ID through this app's content resolver; the
            // SuppressLint annotation silences the HardwareIds lint check for this call.
            return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        }

        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()

        // Attaches fixed key-value pairs that Crashlytics adds to later reports from this process.
        firebaseCrashlytics.setCustomKey(PROPERTY_ENVIRONMENT, "production")
        firebaseCrashlytics.setCustomKey(PROPERTY_BUILD_TYPE, "release")
        firebaseCrashlytics.setCustomKey(PROPERTY_VERSION_CODE, 5010801)
        firebaseCrashlytics.setCustomKey(PROPERTY_DEVICE_ID, getDeviceId())
    }

    private fun initLogger() {
        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        Timber.plant(CrashReportingTree(firebaseCrashlytics))
    }

    private fun initMobileAds() {
        MobileAds.initialize(this, getString(R.string.ads_app_id))
    }

    companion object {
        private const val PROPERTY_ENVIRONMENT = "Environment"
        private const val PROPERTY_BUILD_TYPE = "Build_Type"
        private const val PROPERTY_VERSION_CODE = "Version_Code"
        private const val PROPERTY_DEVICE_ID = "Device_Id"
    }
}
