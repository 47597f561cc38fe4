/*
 * Exposes the remote production_log flag, reread from remote config on every access.
 */
package com.lorrobex.radio.config

class AppConfig : BaseConfig() {

    val isProductionLogEnabled: Boolean
        get() = getBoolean(PRODUCTION_LOG)

    companion object {
        private const val PRODUCTION_LOG = "production_log"
    }
}
