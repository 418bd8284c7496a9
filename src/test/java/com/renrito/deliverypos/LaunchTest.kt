package com.renrito.deliverypos

import android.provider.Settings
import com.renrito.deliverypos.screen.splash.activity.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun applicationAndSplashLaunch() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PosApplication)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(activity.window.decorView.findViewById<android.view.View>(android.R.id.content) != null)
    }
}
