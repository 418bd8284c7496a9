/*
 * Plays a short sound whenever this receiver gets a broadcast, choosing one of three bundled raw
 * sounds from the stored DEVICE_SOUND preference.
 */
package com.renrito.deliverypos.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri

import com.renrito.deliverypos.R
import com.renrito.deliverypos.util.PreferencesUtil

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        playNotificationSound(context)
    }

    private fun playNotificationSound(context: Context?) {
        context?.let {
            // The stored value is compared against raw resource ids, and any other stored value
            // falls back to sound1.
            val soundUri = when (PreferencesUtil.getPreferencesInt(it, "DEVICE_SOUND")) {
                R.raw.sound1 -> Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound1)
                R.raw.sound2 -> Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound2)
                R.raw.sound3 -> Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound3)
                else -> Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound1)
            }
            // Plays the chosen resource URI through a Ringtone; nothing plays when the context is
            // null.
            RingtoneManager.getRingtone(context, soundUri).play()
        }
    }
}
