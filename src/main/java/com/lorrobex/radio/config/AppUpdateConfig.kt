/*
 * Reads update-prompt settings from remote config: a target package name, dialog texts, the newest
 * version code and an enable switch. Each property queries remote config again on access, so
 * values follow the latest activation.
 */
package com.lorrobex.radio.config

class AppUpdateConfig : BaseConfig() {

    val packageName: String
        get() = getString(UPDATE_ME_PACKAGE_NAME)

    val dialogTitle: String
        get() = getString(UPDATE_ME_DIALOG_TITLE)

    val dialogDescription: String
        get() = getString(UPDATE_ME_DIALOG_DESCRIPTION)

    private val availableVersion: Long
        get() = getLong(UPDATE_ME_CURRENT_VERSION_CODE)

    private val isDisabled: Boolean
        get() = getBoolean(UPDATE_ME_ENABLED).not()

    /**
     * Returns true only when enabled and the installed code is strictly lower: 41 against an
     * available 42 gives true, while 42 against 42 gives false.
     */
    fun isUpdateAvailable(currentVersion: Long): Boolean =
        if (isDisabled) false else currentVersion < availableVersion

    companion object {
        private const val UPDATE_ME_CURRENT_VERSION_CODE = "android_update_me_current_version_code"
        private const val UPDATE_ME_DIALOG_DESCRIPTION = "android_update_me_dialog_description"
        private const val UPDATE_ME_DIALOG_TITLE = "android_update_me_dialog_title"
        private const val UPDATE_ME_ENABLED = "android_update_me_enabled"
        private const val UPDATE_ME_PACKAGE_NAME = "update_me_package_name"
    }
}
