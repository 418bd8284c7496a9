/*
 * Reads query parameters from a deep-link URI string, returning the caller's default when the link
 * is null or empty or the key is missing.
 */
package com.renrito.deliverypos.util

import android.net.Uri

class DeepLinkUtil {

    companion object {

        const val SCHEME_KEY = "wmpopos"
        const val DEEPLINK_KEY = "link"
        const val TYPE_KEY = "type"
        const val URL_KEY = "url"

        fun getIntValue(deepLink: String?, key: String, defaultValue: Int = 0): Int {
            if (deepLink.isNullOrEmpty()) return defaultValue
            val uri = Uri.parse(deepLink)

            // A value such as "12a" fails toIntOrNull and also yields defaultValue.
            return uri.getQueryParameter(key)?.toIntOrNull() ?: defaultValue
        }

        fun getStringValue(deepLink: String?, key: String, defaultValue: String = ""): String {
            if (deepLink.isNullOrEmpty()) return defaultValue
            val uri = Uri.parse(deepLink)

            return uri.getQueryParameter(key) ?: defaultValue
        }
    }
}
