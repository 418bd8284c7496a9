/*
 * Drives the push features end to end under Robolectric against the local ShopServer: the consent
 * dialog on first start, the sound screen's switch and sound choice, incoming messages in
 * PosFirebaseMessagingService, the order sound played on a push broadcast, and DeepLinkUtil's
 * parsing. The server records the last push form per device id. Most tests trigger a step and then
 * poll with waitUntil until the form arrives from the app's background threads. MediaPlayer
 * creation is observed through ShadowMediaPlayer hooks, which must be installed before the screen
 * or broadcast makes its player.
 */
package com.renrito.deliverypos

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.renrito.deliverypos.firebase.FirebaseDefine
import com.renrito.deliverypos.firebase.PosFirebaseMessagingService
import com.renrito.deliverypos.screen.main.activity.MainActivity
import com.renrito.deliverypos.screen.setting.activity.SoundActivity
import com.renrito.deliverypos.screen.splash.activity.SplashActivity
import com.renrito.deliverypos.util.DeepLinkUtil
import com.renrito.deliverypos.util.PreferencesUtil
import kotlinx.android.synthetic.main.act_main.*
import kotlinx.android.synthetic.main.act_sound.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Push consent, the sound screen, push messages, the order sound, deep links. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * Read again on each use, because the device id is only stored once the splash has registered;
     * it is the key into server.push.
     */
    private val deviceId get() = PreferencesUtil.getPreferencesString(app, "DEVICE_ID")
    /**
     * Every notification posted so far in this test, read from the shadow NotificationManager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Every MediaPlayer made from now on, each prepared for whatever it is given. */
    private fun players(): List<ShadowMediaPlayer> {
        // Filled as players are created, so callers read last() only after the step that plays a
        // sound.
        val players = mutableListOf<ShadowMediaPlayer>()
        // A default MediaInfo for any data source lets prepare succeed instead of failing on an
        // unknown source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        return players
    }

    /** The server keeps its state across tests; each test here starts with no push recorded. */
    @Before
    fun forgetPush() = server.push.clear()

    /** Runs [step] and returns the one push form that it sends. */
    private fun sent(step: () -> Unit): Map<String, String> {
        // Clearing first makes the wait below end only on a form sent by step, not on an earlier
        // one.
        server.push.clear()
        step()
        waitUntil { server.push[deviceId] != null }
        // Not null here, because the wait above held.
        return server.push[deviceId]!!
    }

    /**
     * The app is expected to play a raw resource through its android.resource URI, built from the
     * package name and the resource id.
     */
    private fun sound(id: Int) = DataSource.toDataSource("android.resource://${app.packageName}/$id")

    @Test
    fun theFirstStartAsksForPushAndTheServerRecordsTheAnswer() {
        // A fresh start shows the consent dialog, with the app name formatted into its message.
        val main = launchMain()
        assertEquals(app.getString(R.string.push_popup, app.getString(R.string.app_name)), dialogMessage())
        // A form is recorded before any answer is given, so the start itself already sends one.
        waitUntil { server.push[deviceId] != null }
        val fcmToken = PreferencesUtil.getPreferencesString(app, "FCM_TOKEN")
        assertTrue(fcmToken.isNotEmpty())
        // The app sends only these fields. The server adds "on" from the HTTP method: true for
        // POST, false for PUT.
        val form = mapOf("type" to "3", "mobileToken" to fcmToken, "deviceId" to deviceId)

        // Cancelling with button2 declines, so the form arrives with on=false and false is stored.
        assertEquals(form + ("on" to "false"), sent { clickDialogButton(android.R.id.button2) })
        assertEquals(false, PreferencesUtil.getPreferencesBoolean(app, "SETTING_NOTIFICATION"))
        // A start sends the stored choice, so a declined push stays off.
        assertEquals(form + ("on" to "false"), sent { main.recreate() })
        // The recreated screen asks again, and confirming with button1 sends on=true and stores
        // true.
        assertEquals(form + ("on" to "true"), sent { clickDialogButton(android.R.id.button1) })
        assertTrue(PreferencesUtil.getPreferencesBoolean(app, "SETTING_NOTIFICATION"))
    }

    @Test
    fun aRefusedPushShowsTheError() {
        // Touching server creates it on first use, which sets the host that ApiClient builds on
        // before any request is made.
        server
        // The server never issued this token, so it refuses every call except /init with its login
        // message.
        PreferencesUtil.setPreferencesString(app, "TOKEN", "unknown")
        // Built directly rather than through the splash, so registration cannot replace the bad
        // token.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("isBack", true)).setup().get()
        waitUntil { dialogMessage() == "로그인이 필요합니다." }
        clickDialogButton(android.R.id.button1)
        // Confirming the error dialog closes the screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun theSoundScreenSwitchesPushAndChoosesTheSound() {
        register()
        val fcmToken = "fcm-token-7"
        // Stored before the screen opens, so the push form carries this token.
        PreferencesUtil.setPreferencesString(app, "FCM_TOKEN", fcmToken)
        // Installed before the screen, so the player for the sound preview is captured.
        val players = players()
        val screen = Robolectric.buildActivity(SoundActivity::class.java).setup().get()
        // With fresh preferences, push is off and the first sound is selected.
        assertEquals(false, screen.tvNotifySetting.isChecked)
        assertEquals(R.id.rbSound1, screen.rgSelectSound.checkedRadioButtonId)

        screen.tvNotifySetting.performClick()
        assertTrue(PreferencesUtil.getPreferencesBoolean(app, "SETTING_NOTIFICATION"))
        // Switching on sends a POST, which is recorded as on=true; switching off again sends a
        // PUT, recorded as on=false.
        waitUntil { server.push[deviceId]?.get("on") == "true" }
        assertEquals(fcmToken, server.push[deviceId]!!["mobileToken"])
        screen.tvNotifySetting.performClick()
        waitUntil { server.push[deviceId]!!["on"] == "false" }

        // Choosing a sound stores its raw resource id and starts a preview of it.
        screen.rbSound3.performClick()
        assertEquals(R.raw.sound3, PreferencesUtil.getPreferencesInt(app, "DEVICE_SOUND"))
        assertEquals(sound(R.raw.sound3), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
    }

    @Test
    fun aPushIsShownAndItsTapOpensItsLink() {
        register()
        // Notifications are switched on, so the message below is shown.
        PreferencesUtil.setPreferencesBoolean(app, "SETTING_NOTIFICATION", true)
        val link = "${DeepLinkUtil.SCHEME_KEY}://main?url=${server.url}/order/7"
        // The service is created and handed the message directly, as an arriving push would be.
        Robolectric.buildService(PosFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("link" to link), RemoteMessage.Notification("주문", "새 주문 1건")))

        // single() also asserts that exactly one notification was posted.
        val notification = notifications.single()
        assertEquals(FirebaseDefine.CHANNEL_ID, notification.channelId)
        assertEquals("새 주문 1건", notification.extras.getString(Notification.EXTRA_TEXT))
        // The tap intent resolves to SplashActivity, so opening a push goes through registration
        // first.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)

        // Launched through that intent, the splash passes the link on, and main loads its url
        // instead of home.
        assertEquals("${server.url}/order/7", shadowOf(launchMain(tap).webView).lastLoadedUrl)

        // A link with no url, or to another host, keeps the home page.
        for (other in listOf("${DeepLinkUtil.SCHEME_KEY}://main", "${DeepLinkUtil.SCHEME_KEY}://main?url=http://other.example/order")) {
            val main = launchMain(Intent().putExtra(DeepLinkUtil.DEEPLINK_KEY, other))
            assertEquals("${server.url}/home", shadowOf(main.webView).lastLoadedUrl)
        }
    }

    @Test
    fun noPushIsShownWhenSwitchedOffOrForDataOnlyAndANewTokenIsStored() {
        // Creates the server first, so the service's calls reach it.
        server
        val service = Robolectric.buildService(PosFirebaseMessagingService::class.java).create().get()
        // SETTING_NOTIFICATION is still unset here, so this message is not shown even though it
        // has a notification part.
        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("주문", "꺼짐")))
        PreferencesUtil.setPreferencesBoolean(app, "SETTING_NOTIFICATION", true)
        // With push on, a data-only message (no notification part) still shows nothing.
        service.onMessageReceived(RemoteMessage(mapOf("link" to "wmpopos://main"), null))
        assertTrue(notifications.isEmpty())

        // A new token from Firebase replaces the stored FCM_TOKEN.
        service.onNewToken("new-fcm-token")
        assertEquals("new-fcm-token", PreferencesUtil.getPreferencesString(app, "FCM_TOKEN"))
    }

    @Test
    fun aPushBroadcastPlaysTheChosenSoundOrSound1() {
        val players = players()
        // Each pair is the stored DEVICE_SOUND and the sound expected to play; a stored 12345 is
        // expected to fall back to sound1.
        for ((stored, played) in listOf(R.raw.sound2 to R.raw.sound2, 12345 to R.raw.sound1)) {
            PreferencesUtil.setPreferencesInt(app, "DEVICE_SOUND", stored)
            // The Firebase receive action, addressed to the app's package, acts as an arriving
            // push; idling the main looper delivers it.
            app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(sound(played), players.last().dataSource)
        }
    }

    @Test
    fun deepLinkValuesFallBackToTheirDefaults() {
        // The link has an int type, a percent-encoded url and a non-numeric value, and it has no
        // "none" key.
        val link = "wmpopos://main?type=3&url=http%3A%2F%2Fshop%2Forder&bad=x"
        // With no default given, a present int is returned.
        assertEquals(3, DeepLinkUtil.getIntValue(link, DeepLinkUtil.TYPE_KEY))
        // A non-numeric value, a missing key and a null link each give the default.
        assertEquals(7, DeepLinkUtil.getIntValue(link, "bad", 7))
        assertEquals(7, DeepLinkUtil.getIntValue(link, "none", 7))
        assertEquals(7, DeepLinkUtil.getIntValue(null, DeepLinkUtil.TYPE_KEY, 7))
        // The url comes back percent-decoded.
        assertEquals("http://shop/order", DeepLinkUtil.getStringValue(link, DeepLinkUtil.URL_KEY))
        // A missing key or an empty link gives the string default.
        assertEquals("-", DeepLinkUtil.getStringValue(link, "none", "-"))
        assertEquals("-", DeepLinkUtil.getStringValue("", DeepLinkUtil.URL_KEY, "-"))
    }
}
