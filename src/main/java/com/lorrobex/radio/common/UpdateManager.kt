/*
 * Shows an optional update prompt. AppUpdateConfig decides from the current version whether an
 * update exists, and only then is a dialog shown using the config's title and description.
 */
package com.lorrobex.radio.common

import android.content.Context
import com.lorrobex.radio.R
import com.lorrobex.radio.config.AppUpdateConfig
import com.lorrobex.radio.extensions.launchPlayStore
import com.yarolegovich.lovelydialog.LovelyStandardDialog

class UpdateManager(private val appUpdateConfig: AppUpdateConfig) {
    fun showUpdateAvailableDialog(context: Context) {
        // The version passed here is the fixed value from getCurrentAppVersion, not one read from
        // the installed package.
        val isUpdateAvailable = appUpdateConfig.isUpdateAvailable(getCurrentAppVersion())

        if (isUpdateAvailable) {
            showUpdateDialog(context)
        }
    }

    private fun showUpdateDialog(context: Context) {
        LovelyStandardDialog(context)
            .setTopColorRes(R.color.accent)
            .setIcon(R.drawable.ic_info_black_24dp)
            .setTitle(appUpdateConfig.dialogTitle)
            .setMessage(appUpdateConfig.dialogDescription)
            .setPositiveButton(R.string.action_update) {
                // Opens the Play Store entry for appUpdateConfig.packageName. The negative button
                // and cancelling both just close the dialog.
                context.launchPlayStore(appUpdateConfig.packageName)
            }
            .setNegativeButton(R.string.action_later) {
                // Nothing to do
            }
            .setNegativeButtonColorRes(R.color.gray)
            .setCancelable(true)
            .show()
    }

    /**
     * Fixed value; it must match the version code in BraveLiaApp or the update check compares
     * against a stale number.
     */
    private fun getCurrentAppVersion(): Long = 5010801L
}
