// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push's data map and its notification
// part (title and body), null for a data-only message.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification?) {

    class Notification(val title: String?, val body: String?)
}
