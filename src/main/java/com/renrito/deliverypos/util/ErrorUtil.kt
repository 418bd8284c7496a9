/*
 * Shows a modal error dialog whose text falls back to the service_error string when message is
 * null.
 */
package com.renrito.deliverypos.util

import android.content.Context
import android.support.v7.app.AlertDialog

import com.renrito.deliverypos.R

class ErrorUtil {

    companion object {

        fun showErrorMessage(context: Context, message: String?, function: () -> Unit) {
            // Back and outside touches cannot dismiss the dialog, so the confirm button, which
            // runs function before closing, is the only way out.
            AlertDialog.Builder(context)
                .setMessage(message ?: context.getString(R.string.service_error))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm) { dialog, _ ->
                    function()
                    dialog.cancel()
                }
                .show()
                .setCanceledOnTouchOutside(false)
        }
    }
}
