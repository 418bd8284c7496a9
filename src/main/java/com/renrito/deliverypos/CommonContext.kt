/*
 * Holds one process-wide Context in a companion field; initialize must run before getContext, or
 * reading the lateinit field throws.
 */
package com.renrito.deliverypos

import android.annotation.SuppressLint
import android.content.Context

class CommonContext {

    companion object {

        @SuppressLint("StaticFieldLeak")
        private lateinit var mContext: Context

        fun initialize(context: Context) {
            mContext = context
        }

        fun getContext(): Context {
            return mContext
        }
    }
}
