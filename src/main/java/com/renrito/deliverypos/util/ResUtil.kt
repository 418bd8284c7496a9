/*
 * Resolves a color resource to an ARGB int, using ContextCompat on API 23 and newer and
 * Resources.getColor below it.
 */
package com.renrito.deliverypos.util

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat

class ResUtil {

    companion object {
        fun getColor(context: Context, resId: Int): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.getColor(context, resId)
            } else {
                context.resources.getColor(resId)
            }
        }
    }
}
