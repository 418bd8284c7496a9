/*
 * Receives Firebase Cloud Messaging callbacks. New tokens are stored in preferences when they
 * differ from the saved one, and incoming notification messages are reposted as local
 * notifications. A message's optional link data becomes an ACTION_VIEW intent that opens when the
 * user taps the notification. Posting happens only while the SETTING_NOTIFICATION preference is
 * true, and it uses the Context held by CommonContext, so that must be initialized first.
 */
package com.renrito.deliverypos.firebase

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renrito.deliverypos.CommonContext
import com.renrito.deliverypos.R
import com.renrito.deliverypos.util.PreferencesUtil
import com.renrito.deliverypos.util.ResUtil

class PosFirebaseMessagingService : FirebaseMessagingService() {


    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        token?.let {
            if (!token.isNullOrEmpty()) {
                registerToken(token)
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        remoteMessage?.let {
            // Data-only messages carry no notification payload and are ignored here.
            it.notification?.let { notification ->
                val title = notification.title
                val message = notification.body

                // A missing link becomes an empty string, so the intent gets an empty data URI
                // rather than null.
                val link = remoteMessage.data?.get("link") ?: ""

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                intent.putExtra("link", link)

                // Seconds since the epoch, cut to Int, serve as both the PendingIntent request
                // code and the notification id. Messages from different seconds stack, while two
                // in the same second replace each other.
                showNotification(title, message, (System.currentTimeMillis() / 1000).toInt(), intent)

            }
        }

    }

    private fun registerToken(token : String?) {
        val saveToken = PreferencesUtil.getPreferencesString(CommonContext.getContext(), "FCM_TOKEN")

        // Writes only when the token changed, which avoids redundant preference writes.
        if (token != null && token.isNotEmpty() && token != saveToken) {

            PreferencesUtil.setPreferencesString(CommonContext.getContext(), "FCM_TOKEN", token)
        }
    }

    /**
     * 푸시 메시지 BigText화면 표시
     */
    private fun showNotification(title: String?, msg: String?, requestCode: Int, intent: Intent) {
        if (PreferencesUtil.getPreferencesBoolean(this, "SETTING_NOTIFICATION")) {

            val context = CommonContext.getContext()

            val pendingIntent =
                PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // On API 26 and later the platform builder posts to the CHANNEL_ID channel; the compat
            // branch adds big-text style and vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notBuilder =
                    Notification.Builder(context, FirebaseDefine.CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.appicon_aos_statusbar_round)
                        .setColor(ResUtil.getColor(context, R.color.push_icon))

                notificationManager(context).notify(requestCode, notBuilder.build())

            } else {
                val notBuilder = NotificationCompat.Builder(context, FirebaseDefine.CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.appicon_aos_statusbar_round)
                    .setColor(ResUtil.getColor(context, R.color.push_icon))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                notificationManager(context).notify(requestCode, notBuilder.build())
            }
        }
    }

    private fun notificationManager(context: Context) : NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
