/*
 * Checks the settings screen against the local ShopServer. It covers what the screen shows from
 * the /preference store and the page each button opens. It also covers logging out and registering
 * again, retrying after a lost connection, and the back-press dialog that ends the process. Each
 * screen's follow-up screen is read as the intent it starts, through nextStarted. The end of the
 * process is caught by installing a SecurityManager that turns System.exit into an exception
 * carrying the exit status.
 */
package com.renrito.deliverypos

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.renrito.deliverypos.network.response.ResSetting
import com.renrito.deliverypos.network.response.ResWebviews
import com.renrito.deliverypos.screen.main.activity.MainActivity
import com.renrito.deliverypos.screen.setting.activity.SettingActivity
import com.renrito.deliverypos.screen.setting.activity.SoundActivity
import com.renrito.deliverypos.util.PreferencesUtil
import kotlinx.android.synthetic.main.act_setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screen, logging out and closing the app. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {

    /**
     * Built directly; an earlier register() supplies the TOKEN it loads with.
     */
    private fun openSettings(): SettingActivity =
        Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Waits through nextStarted, so a start that is posted later on the main looper is also
     * caught.
     */
    private fun opened(activity: Activity, click: View): Intent {
        click.performClick()
        return nextStarted(activity)
    }

    @Test
    fun settingsShowTheStoreAndOpenEachPage() {
        register()
        val setting = openSettings()
        // The store arrives from /preference on a background thread, so the screen fills in later.
        waitUntil { setting.tvId.text.isNotEmpty() }
        assertEquals("renrito01", setting.tvId.text.toString())
        assertEquals("렌리토 본점", setting.tvState.text.toString())
        assertEquals("평일 10:00 ~ 22:00, 주말 11:00 ~ 21:00\n매주 월요일 휴무", setting.tvSalesDate.text.toString())
        // The spinner is hidden once the store has loaded.
        assertEquals(View.GONE, setting.loading.visibility)
        assertEquals("1.0.0", setting.currentVersion.text.toString())

        // The server prefixes each web path in the store with its own url. Each button therefore
        // opens MainActivity on that page, with isBack set.
        for ((button, path) in listOf(setting.openClose to "/sales", setting.deviceManage to "/device", setting.waitMenu to "/menu")) {
            assertEquals(View.VISIBLE, button.visibility)
            val page = opened(setting, button)
            assertEquals(MainActivity::class.java.name, page.component!!.className)
            assertEquals(server.url + path, page.getStringExtra("url"))
            assertTrue(page.getBooleanExtra("isBack", false))
        }
        // The version row opens the app's store page as ACTION_VIEW data, and the chat row opens
        // its link the same way.
        assertEquals("market://details?id=com.renrito.deliverypos", opened(setting, setting.version).dataString)
        assertEquals("http://pf.kakao.com/_TjKnC", opened(setting, setting.linkKakaO).dataString)
        // The order-sound row opens SoundActivity, and the back arrow closes settings.
        assertEquals(SoundActivity::class.java.name, opened(setting, setting.orderNotify).component!!.className)
        setting.ivBack.performClick()
        assertTrue(setting.isFinishing)
    }

    @Test
    fun anEmptyStoreHidesItsItemsAndOpenCloseHasNoService() {
        register()
        val setting = openSettings()
        // Loaded directly with an empty store name and no web pages, as if the server had sent
        // them.
        setting.loadSetting(ResSetting(loginId = "renrito02", storeName = "", webviews = ResWebviews()))
        // With no store, the store details and every page button are hidden.
        for (item in listOf(setting.tvState, setting.tvSalesDate, setting.openClose, setting.deviceManage, setting.waitMenu)) {
            assertEquals(View.GONE, item.visibility)
        }
        // Open/close still answers a click, with the no-service dialog.
        setting.openClose.performClick()
        assertEquals(setting.getString(R.string.no_service), dialogMessage())
    }

    @Test
    fun aRefusedTokenShowsTheErrorAndHidesTheSpinner() {
        // Created first so the request below reaches it; the server then refuses the unknown
        // token.
        server
        PreferencesUtil.setPreferencesString(app, "TOKEN", "unknown")
        val setting = openSettings()
        waitUntil { dialogMessage() == "로그인이 필요합니다." }
        // The spinner is hidden after an error too, not only after a load.
        assertEquals(View.GONE, setting.loading.visibility)
    }

    @Test
    fun logoutSignsOutRegistersAgainAndOpensTheNewHome() {
        register()
        val oldToken = PreferencesUtil.getPreferencesString(app, "TOKEN")
        val setting = openSettings()
        setting.tvLogout.performClick()
        // Logout asks first; confirming signs out, registers again and opens the new home.
        assertEquals(setting.getString(R.string.logout_message), dialogMessage())
        clickDialogButton(android.R.id.button1)

        val main = nextStarted(setting)
        val newToken = PreferencesUtil.getPreferencesString(app, "TOKEN")
        // /signout removed the old token, and /init issued the new one to the same device id.
        assertFalse(server.tokens.containsKey(oldToken))
        assertEquals(PreferencesUtil.getPreferencesString(app, "DEVICE_ID"), server.tokens[newToken])
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("${server.url}/home", main.getStringExtra("url"))
        assertTrue(setting.isFinishing)
    }

    @Test
    fun retryAfterNoNetworkRetriesTheLogout() {
        register()
        val oldToken = PreferencesUtil.getPreferencesString(app, "TOKEN")
        val setting = openSettings()
        // The current network is kept so it can be restored; with no active network, the app
        // reports that it has no connection.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        setting.tvLogout.performClick()
        // Confirming the logout without a network shows the network error instead of signing out.
        clickDialogButton(android.R.id.button1)
        assertEquals(setting.getString(R.string.network_error), dialogMessage())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // With the network back, the dialog's confirm button retries, and the wait ends once
        // /signout has removed the old token.
        clickDialogButton(android.R.id.button1)
        waitUntil { !server.tokens.containsKey(oldToken) }
    }

    @Test
    fun backOnEachScreenAsksThenClosesTheAppAndEndsTheProcess() {
        register()
        // Each of the three screens handles back with the same closing dialog.
        val screens = listOf(
            Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("isBack", true)).setup().get(),
            openSettings(),
            Robolectric.buildActivity(SoundActivity::class.java).setup().get()
        )
        for (screen in screens) {
            screen.onBackPressed()
            assertEquals(screen.getString(R.string.app_close_message), dialogMessage())
            // Cancelling with button2 leaves the screen open.
            clickDialogButton(android.R.id.button2)
            assertFalse(screen.isFinishing)

            screen.onBackPressed()
            // Confirming finishes the screen and exits the process with status 0.
            assertEquals(0, exitStatus { clickDialogButton(android.R.id.button1) })
            assertTrue(screen.isFinishing)
        }
    }

    /** Runs [action] up to System.exit, which a SecurityManager turns into an exception; the status. */
    @Suppress("DEPRECATION")
    private fun exitStatus(action: () -> Unit): Int? {
        // Thrown from checkExit, so the exit call is stopped and its status is carried out to the
        // catch below.
        class Exit(val status: Int) : SecurityException()
        System.setSecurityManager(object : SecurityManager() {
            /**
             * Every other permission is allowed, so only exiting is blocked.
             */
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) = throw Exit(status)
        })
        try {
            action()
            // Returns null when the action finished without calling exit.
            return null
        } catch (e: Throwable) {
            // The Exit may arrive wrapped by the click path, so the cause chain is searched; any
            // other failure is rethrown.
            return generateSequence(e) { it.cause }.filterIsInstance<Exit>().firstOrNull()?.status ?: throw e
        } finally {
            // Cleared afterwards, so later tests can exit and run normally.
            System.setSecurityManager(null)
        }
    }
}
