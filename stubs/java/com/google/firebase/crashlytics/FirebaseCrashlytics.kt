/*
 * Stand-in for Firebase Crashlytics: writes what it is given to the Android log, tag FirebaseCrashlytics.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun setCustomKey(key: String, value: String?) {
        Log.i(TAG, "key $key = $value")
    }

    fun setCustomKey(key: String, value: Int) = setCustomKey(key, value.toString())

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "exception", throwable)
    }

    fun log(message: String) {
        Log.i(TAG, "log $message")
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
