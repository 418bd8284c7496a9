/*
 * Wraps SharedPreferences access for string, int and boolean values, opening the named file in
 * private mode on every call and defaulting to the PREF_NAME file. The key constants name the
 * entries, and DeviceUtil stores its id under the same "DEVICE_ID" text as DEVICE_ID. Setters
 * write with apply and return at once, while deletePreferences uses commit and reports whether the
 * write succeeded.
 */
package com.renrito.deliverypos.util

import android.content.Context

class PreferencesUtil {

    companion object {

        const val PREF_NAME = "WMPO"

        const val TOKEN = "TOKEN"
        const val DEVICE_ID = "DEVICE_ID"
        const val DEVICE_NAME = "DEVICE_NAME"
        const val DEVICE_SOUND = "DEVICE_SOUND"
        const val SETTING_NOTIFICATION = "SETTING_NOTIFICATION"
        const val OS = "OS"
        const val FCM_TOKEN = "FCM_TOKEN"
        const val HOME_URL = "HOME_URL"
        const val USER_AGENT = "USER_AGENT"

        fun setPreferencesString(context: Context,
                                 key: String,
                                 value: String,
                                 prefName: String = PREF_NAME) {
            // apply updates the in-memory copy at once and queues the disk write, so a read right
            // after sees the new value even before it is saved.
            val prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            prefs.edit().putString(key, value).apply()
        }

        fun setPreferencesInt(context: Context,
                              key: String,
                              value: Int,
                              prefName: String = PREF_NAME) {
            val prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            prefs.edit().putInt(key, value).apply()
        }

        fun setPreferencesBoolean(context: Context,
                                  key: String,
                                  value: Boolean,
                                  prefName: String = PREF_NAME) {
            val prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            prefs.edit().putBoolean(key, value).apply()
        }

        fun getPreferencesString(context: Context,
                                 key: String,
                                 prefName: String = PREF_NAME): String {
            // Missing keys yield "", 0 and false in these getters, so a stored 0 or false cannot
            // be told apart from an absent entry.
            return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "")
        }

        fun getPreferencesInt(context: Context, key: String, prefName: String = PREF_NAME): Int {
            return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, 0)
        }

        fun getPreferencesBoolean(context: Context,
                                  key: String,
                                  prefName: String = PREF_NAME): Boolean {
            return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getBoolean(key, false)
        }

        fun deletePreferences(context: Context, key: String, prefName: String = PREF_NAME) : Boolean{
            val pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            // commit writes synchronously on the calling thread and returns false if the write
            // fails.
            return pref.edit().remove(key).commit()
        }
    }
}
