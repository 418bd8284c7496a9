/*
 * Shared constants naming the push topic and the notification channel.
 */
package com.renrito.deliverypos.firebase

class FirebaseDefine {

    companion object {

        const val TOPIC = "android"

        const val CHANNEL_ID = "wmpd_pos"

        const val CHANNEL_NAME = "wmpd_pos"
    }
}
