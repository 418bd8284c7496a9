// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which needs Google Play services
// and Google's servers: a plain Service whose two callbacks the app overrides. Here a push reaches
// the service by a direct call to onMessageReceived, a new token by one to onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String?) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}
}
