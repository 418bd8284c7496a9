package com.renrito.deliverypos

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.renrito.deliverypos.screen.main.activity.MainActivity
import com.renrito.deliverypos.screen.splash.activity.SplashActivity
import com.renrito.deliverypos.util.PreferencesUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.ShopServer

/** One server stand-in a run: ApiClient builds its Retrofit once, on the host set here. */
val server: ShopServer by lazy { ShopServer().also { System.setProperty("deliverypos.host", it.url) } }

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until [done] holds: the app's answers arrive from Rx's threads. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Launches the app as a device does (it has an ANDROID_ID) and returns the splash. */
fun launchSplash(intent: Intent? = null): ActivityController<SplashActivity> {
    server
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5d1f0e3c2b4a6978")
    return Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
}

/** The next screen that [activity] opens, once it opens one. */
fun nextStarted(activity: Activity): Intent {
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Registers through the splash, started by [intent], and shows the MainActivity that it opens. */
fun launchMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, nextStarted(launchSplash(intent).get())).setup().get()

/** The message of the dialog on screen, or null. */
fun dialogMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Taps a button of the dialog on screen: android.R.id.button1 confirms, button2 cancels. */
fun clickDialogButton(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Registers through the splash, as every start does, until TOKEN is stored; then closes it. */
fun register() {
    val splash = launchSplash()
    waitUntil { PreferencesUtil.getPreferencesString(app, "TOKEN").isNotEmpty() }
    splash.destroy()
}
