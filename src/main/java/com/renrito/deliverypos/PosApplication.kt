package com.renrito.deliverypos

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.renrito.deliverypos.firebase.FirebaseDefine

class PosApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // HeaderInterceptor and PosFirebaseMessagingService read the context from CommonContext.
        CommonContext.initialize(this)

        // Both notification builders post to this channel; without it nothing shows on Android 8+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                FirebaseDefine.CHANNEL_ID,
                FirebaseDefine.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }
    }
}
