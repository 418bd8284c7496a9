package com.renrito.deliverypos

import com.renrito.deliverypos.util.PreferencesUtil
import kotlinx.android.synthetic.main.act_main.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README), outside the suite: mvn -B test -Dtest=StartApp. Launches the app
 * against the server stand-in and prints what a user would see.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val main = launchMain()
        val web = shadowOf(main.webView)
        println("showing: ${main.javaClass.simpleName}")
        println("dialog: ${dialogMessage()}")
        println("WebView loaded: ${web.lastLoadedUrl} with token header ${web.lastAdditionalHttpHeaders["token"]}")
        println("TOKEN=${PreferencesUtil.getPreferencesString(main, "TOKEN")}")
        println("DEVICE_ID=${PreferencesUtil.getPreferencesString(main, "DEVICE_ID")}")
    }
}
