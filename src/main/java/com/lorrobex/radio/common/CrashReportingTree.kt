/*
 * Forwards to Crashlytics only those Timber calls that carry a Throwable at INFO priority or
 * above; all other calls are dropped.
 */
package com.lorrobex.radio.common

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashReportingTree(private val crashlytics: FirebaseCrashlytics) : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority != Log.VERBOSE && priority != Log.DEBUG && t != null) {
            // At ERROR priority the throwable itself is recorded. At WARN, INFO and ASSERT only a
            // text line such as "5: tag: message" is recorded.
            if (priority == Log.ERROR) {
                crashlytics.recordException(t)
            } else {
                crashlytics.log("$priority: $tag: $message")
            }
        }
    }
}
