package com.lorrobex.radio.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsIntent
import com.lorrobex.radio.R
import timber.log.Timber

/**
 * Open the given [url] with ChromeCustomTabs
 *
 * @param url link
 */
fun Context.openCustomTab(url: String) {
    val uri = Uri.parse(url)
    // The Context.getColor overload exists only from API 23; older versions use the Resources
    // form.
    val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColor(R.color.primary)
    } else {
        resources.getColor(R.color.primary)
    }
    val intent = CustomTabsIntent.Builder()
            .setToolbarColor(color)
            .build()
    intent.launchUrl(this, uri)
}

/**
 * Launch the Play Store app for the given [packageName]. If there is no Play Store installed on
 * this device, then it will be attempted to open the Store in a browser.
 */
fun Context.launchPlayStore(packageName: String) {
    // Only a missing activity falls back to the browser; other exceptions still reach the caller.
    try {
        launchPlayStoreApp(packageName)
    } catch (e: ActivityNotFoundException) {
        Timber.i("Playstore app is not installed")
        openPlayStoreInBrowser(packageName)
    }
}

/**
 * Open the Play Store app for the given [packageName]
 *
 * @receiver Context
 */
private fun Context.launchPlayStoreApp(packageName: String) {
    val uri = Uri.parse("market://details?id=$packageName")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // No history keeps the store page off the back stack, and the task flags open it in a separate
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    startActivity(intent)
}

/**
 * Open the given [packageName] in the Play Store, on some web page
 */
private fun Context.openPlayStoreInBrowser(packageName: String) {
    val uri = Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // When no browser can handle it, the failure is only logged and the caller gets no signal.
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Timber.i("Could not open PlayStore in browser")
    }
}
