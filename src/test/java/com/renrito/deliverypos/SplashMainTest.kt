/*
 * Covers start-up and the main web screen. The splash registers the device through /init and opens
 * MainActivity on the returned home page, and refusals or a missing network end in dialogs.
 * MainActivity loads its pages with the token header and routes special links. Each test waits
 * with waitUntil for the server's answer, which comes back on Rx's threads, and reads the screens
 * the splash opens with nextStarted.
 */
package com.renrito.deliverypos

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebView
import com.renrito.deliverypos.screen.main.activity.MainActivity
import com.renrito.deliverypos.screen.setting.activity.SettingActivity
import com.renrito.deliverypos.util.PreferencesUtil
import kotlinx.android.synthetic.main.act_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starting and registering the device, the main web screen, the request headers. */
@RunWith(RobolectricTestRunner::class)
class SplashMainTest {

    @Test
    fun splashRegistersTheDeviceAndOpensMainAfterTwoSeconds() {
        val splash = launchSplash().get()
        // TOKEN is stored once /init answers, yet no screen has been opened at that point; the
        // next one follows later.
        waitUntil { PreferencesUtil.getPreferencesString(app, "TOKEN").isNotEmpty() }
        assertNull(shadowOf(splash).peekNextStartedActivity())

        val next = nextStarted(splash)
        val deviceId = PreferencesUtil.getPreferencesString(app, "DEVICE_ID")
        // The device is registered under its id with Build.MODEL as its name, and the stored token
        // maps back to it.
        assertEquals(Build.MODEL, server.devices[deviceId])
        assertEquals(deviceId, server.tokens[PreferencesUtil.getPreferencesString(app, "TOKEN")])
        // The User-Agent that the server saw names the app, its version, its package and its
        // build.
        assertTrue(server.lastUserAgent!!.startsWith("CuppingPos/1.0.0 (com.renrito.deliverypos; build:1; android"))
        assertEquals("android", PreferencesUtil.getPreferencesString(app, "OS"))
        // Start-up also stores the OS name and sound1 as the default sound.
        assertEquals(R.raw.sound1, PreferencesUtil.getPreferencesInt(app, "DEVICE_SOUND"))
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is opened on the homeUrl from the /init reply.
        assertEquals("${server.url}/home", next.getStringExtra("url"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aRefusalFromTheServerShowsTheErrorAndCloses() {
        val splash = launchSplash().get()
        // An empty device id makes the server refuse /init with its missing-deviceId message.
        splash.mPresenter.requestInit("", Build.MODEL)
        waitUntil { dialogMessage() == "deviceId가 없습니다." }
        clickDialogButton(android.R.id.button1)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withoutNetworkTheSplashOffersRetryAndClose() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // With no active network, the splash shows the network error at once, and button2 closes
        // it.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launchSplash().get()
        assertEquals(app.getString(R.string.network_error), dialogMessage())
        clickDialogButton(android.R.id.button2)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainLoadsHomeWithTheTokenAndFollowsItsLinks() {
        val main = launchMain()
        val token = PreferencesUtil.getPreferencesString(app, "TOKEN")
        val web = shadowOf(main.webView)
        assertEquals("${server.url}/home", web.lastLoadedUrl)
        // The page request carries the stored token as an extra header; the wait below checks that
        // the app's API calls carry it too.
        assertEquals(token, web.lastAdditionalHttpHeaders["token"])
        waitUntil { server.lastToken == token }

        val client = web.webViewClient
        // The progress bar shows while a page loads and hides when it finishes.
        client.onPageStarted(main.webView, server.url, null)
        assertEquals(View.VISIBLE, main.progressBar.visibility)
        client.onPageFinished(main.webView, server.url)
        assertEquals(View.GONE, main.progressBar.visibility)

        // A #setting link opens SettingActivity, and a cuppingbiz link opens another app's store
        // page; returning true means the WebView does not load either link.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "${server.url}/home#setting"))
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "cuppingbiz://order"))
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.renrito.cuppingshop", store.dataString)

        // A request for a new window is answered with a fresh WebView placed in the transport.
        val transport = main.webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        assertTrue(web.webChromeClient!!.onCreateWindow(main.webView, false, true, message))
        assertNotNull(transport.webView as WebView?)

        // A #complete link closes the screen.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "${server.url}/done#complete"))
        assertTrue(main.isFinishing)
    }
}
