/*
 * Sends events to Firebase Analytics after turning the property map into a Bundle. This tracker
 * always reports itself enabled and accepts every event name.
 */
package com.lorrobex.radio.analytics

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

class FirebaseEventTracker(context: Context) : EventTracker {

    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context)

    override fun acceptEvent(name: String) = true
    override fun enabled() = true

    override fun track(name: String, properties: Map<String, Any>) {
        firebaseAnalytics.logEvent(name, properties.toBundle())
    }

    /**
     * Copies each entry into the bundle according to its runtime type. Bundle is matched before
     * Parcelable because a Bundle is itself Parcelable. Values of any unlisted type, such as Int,
     * Double or Boolean, are left out and reported through Timber.e, which CrashReportingTree
     * records as an exception.
     */
    private fun <V> Map<String, V>.toBundle(bundle: Bundle = Bundle()): Bundle = bundle.apply {
        forEach { (key, value) ->
            when (value) {
                is Bundle -> bundle.putBundle(key, value)
                is Byte -> bundle.putByte(key, value)
                is ByteArray -> bundle.putByteArray(key, value)
                is Char -> bundle.putChar(key, value)
                is CharArray -> bundle.putCharArray(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is Float -> bundle.putFloat(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is Short -> bundle.putShort(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                is Long -> bundle.putLong(key, value)
                is LongArray -> bundle.putLongArray(key, value)
                else -> Timber.e(IllegalArgumentException("$value is of a type that is not currently supported"))
            }
        }
    }
}
