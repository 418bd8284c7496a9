/*
 * Checks for an active or connecting network. When there is none, it shows a non-dismissable
 * network_error dialog and returns false so the caller can stop its work. The one-callback form
 * offers only a retry button, and the two-callback form adds a close button that runs negative.
 */
package com.renrito.deliverypos.util

import android.content.Context
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog

import com.renrito.deliverypos.R

class NetworkUtil {

    companion object {
        fun isConnectNetwork(context: Context, function: () -> Unit): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo

            // Connecting counts as connected, so true can be returned before the link is usable.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
                return true
            }

            AlertDialog.Builder(context).setMessage(context.getString(R.string.network_error))
                .setCancelable(false)
                .setPositiveButton(R.string.retry) { dialog, _ ->
                    function()
                    dialog.cancel()
                }.show().setCanceledOnTouchOutside(false)
            return false
        }

        fun isConnectNetwork(context: Context, positive: () -> Unit, negative: () -> Unit): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo

            if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
                return true
            }

            AlertDialog.Builder(context).setMessage(context.getString(R.string.network_error))
                .setCancelable(false)
                .setPositiveButton(R.string.retry) { dialog, _ ->
                    positive()
                    dialog.cancel()
                }
                .setNegativeButton(R.string.close) { dialog, _ ->
                    negative()
                    dialog.cancel()
                }
                .show()
                .setCanceledOnTouchOutside(false)
            return false
        }
    }
}
