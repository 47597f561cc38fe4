/*
 * Stand-in for LovelyStandardDialog, handing on to AppCompat's AlertDialog: the coloured top (the
 * title panel), icon, title, message, the two buttons with their listeners and the negative one's
 * colour, cancelable.
 */
package com.yarolegovich.lovelydialog

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

class LovelyStandardDialog(private val context: Context) {

    private val builder = AlertDialog.Builder(context)
    private var topColor: Int? = null
    private var negativeButtonColor: Int? = null

    fun setTopColorRes(@ColorRes color: Int) = apply { topColor = ContextCompat.getColor(context, color) }

    fun setIcon(@DrawableRes icon: Int) = apply { builder.setIcon(icon) }

    fun setTitle(title: CharSequence) = apply { builder.setTitle(title) }

    fun setMessage(message: CharSequence) = apply { builder.setMessage(message) }

    /**
     * Both button listeners get null as their view in this stub, while LovelyDialog passes on the
     * button view that was clicked.
     */
    fun setPositiveButton(@StringRes text: Int, listener: View.OnClickListener) = apply {
        builder.setPositiveButton(text) { _, _ -> listener.onClick(null) }
    }

    fun setNegativeButton(@StringRes text: Int, listener: View.OnClickListener) = apply {
        builder.setNegativeButton(text) { _, _ -> listener.onClick(null) }
    }

    fun setNegativeButtonColorRes(@ColorRes color: Int) = apply { negativeButtonColor = ContextCompat.getColor(context, color) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    fun show(): AlertDialog = builder.show().apply {
        topColor?.let { findViewById<View>(androidx.appcompat.R.id.topPanel)?.setBackgroundColor(it) }
        negativeButtonColor?.let { getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it) }
    }
}
