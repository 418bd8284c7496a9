/*
 * Hosts a full-screen WebView that opens a home URL with a stored token header and manages
 * push-notification registration through a presenter. initData reads the token, the target URL and
 * the back flag from preferences and the launching intent. initView uses those values, so initData
 * must run first. initView creates the presenter, may ask for notification consent, configures and
 * loads the WebView, then registers for push. The two private client classes turn special links
 * into screen changes, app launches or activity exit, and drive the progress bar from page start
 * and finish.
 */
package com.renrito.deliverypos.screen.main.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.firebase.iid.FirebaseInstanceId
import com.renrito.deliverypos.R
import com.renrito.deliverypos.screen.base.BaseContractActivity
import com.renrito.deliverypos.screen.main.presenter.MainContract
import com.renrito.deliverypos.screen.main.presenter.MainPresenter
import com.renrito.deliverypos.screen.setting.activity.SettingActivity
import com.renrito.deliverypos.util.ErrorUtil
import com.renrito.deliverypos.util.NetworkUtil
import com.renrito.deliverypos.util.PreferencesUtil
import kotlinx.android.synthetic.main.act_main.*

class MainActivity : BaseContractActivity<MainContract.Presenter>(), MainContract.View {

    // When true, initView skips the notification consent dialog; it is read from the "isBack"
    // extra and defaults to false.
    private var isBack: Boolean = false

    override fun onResume() {
        super.onResume()
        // Reloads the page on every resume, including a return from SettingActivity opened by a
        // #setting link.
        webView?.reload()
    }

    // Sent as the "token" header only on the initial loadUrl in initView; navigations the page
    // makes afterward do not get it from this code.
    private var token: String = ""
    private var homeUrl: String = ""

    private fun WebView.setClient() {
        this.webViewClient = WebViewClient(this@MainActivity)
        this.webChromeClient = WebChromeClient(this@MainActivity)
    }

    override fun initData() {
        token = PreferencesUtil.getPreferencesString(this, "TOKEN")
        if ( intent != null && intent.hasExtra("url")) {
            homeUrl = intent.extras!!.getString("url", "")
        }

        if(null != intent?.data ) {
            // The link's page gets the token header, so only one on the home page's host is taken.
            homeUrl = intent?.data!!.getQueryParameter( "url" )
                ?.takeIf { Uri.parse(homeUrl).host?.equals(Uri.parse(it).host) == true } ?: homeUrl
        }

        isBack = intent?.extras?.getBoolean("isBack", false) ?: false
    }


    override fun getLayoutRes(): Int {
        return R.layout.act_main
    }

    override fun initView() {
        // The presenter must exist before the dialog buttons or requestPush can reach mPresenter.
        mPresenter = MainPresenter().apply { setView(this@MainActivity) }

        if(!isBack) {
            // Declining stores false, which is also the unset value, so the dialog appears on
            // every launch without isBack until the user accepts.
            if (!PreferencesUtil.getPreferencesBoolean(
                    this@MainActivity,
                    "SETTING_NOTIFICATION"
                )
            ) {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(
                        String.format(
                            this@MainActivity.resources.getString(R.string.push_popup),
                            getString(R.string.app_name)
                        )
                    )
                    .setPositiveButton(R.string.push_confirm) { di, _ ->
                        PreferencesUtil.setPreferencesBoolean(
                            this@MainActivity,
                            "SETTING_NOTIFICATION",
                            true
                        )
                        this@MainActivity.requestPush(true)
                        di.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { di, _ ->
                        PreferencesUtil.setPreferencesBoolean(
                            this@MainActivity,
                            "SETTING_NOTIFICATION",
                            false
                        )
                        this@MainActivity.requestPush(false)
                        di.cancel()
                    }
                    .show()
            }
        }
        //remote 디버깅 기능 (debuggable build only)
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        webView?.isHorizontalScrollBarEnabled = false
        webView?.isVerticalScrollBarEnabled = false
        webView?.settings?.apply {
            this.loadWithOverviewMode = true
            this.useWideViewPort = false
            this.javaScriptEnabled = true
            this.domStorageEnabled = true
            this.setSupportZoom(true)
            this.builtInZoomControls = true
            this.displayZoomControls = false
            // Together with setSupportMultipleWindows, this routes window.open calls to
            // WebChromeClient.onCreateWindow.
            this.javaScriptCanOpenWindowsAutomatically = true
            this.setSupportMultipleWindows(true)
            this.setAllowFileAccess(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }

        // Clients are set before loadUrl, so the first page start already shows the progress bar.
        webView?.setClient()
        var additionalHeaders = HashMap<String, String>()
        additionalHeaders["token"] = token
        webView?.loadUrl( homeUrl, additionalHeaders )

        // Runs on every initView with the stored choice, even while the consent dialog is still
        // open; a dialog button then calls requestPush again with the new choice.
        requestPush(PreferencesUtil.getPreferencesBoolean(this@MainActivity, "SETTING_NOTIFICATION"))
    }

    override fun loadPush() {
        showLoading(false)
    }

    // finishAffinity closes every activity in this task, then System.exit ends the process.
    override fun closeApp() {
        finishAffinity()
        System.runFinalization()
        System.exit(0)
    }

    override fun showLoading(isOn: Boolean) {
        if (isOn) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    override fun loadErrorMessage(message: String?) {
        // The activity finishes from the error dialog's callback, so one failure ends this screen.
        ErrorUtil.showErrorMessage(this@MainActivity, message) {
            finish()
        }
    }

    override fun onBackPressed() {
        // The back key never steps through WebView history; it always asks for confirmation and
        // leaves closing to the presenter.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.app_close_title)
            .setMessage(getString(R.string.app_close_message))
            .setPositiveButton(R.string.app_close) { di, _ ->
                di.dismiss()
                mPresenter.requestKillApp()
            }
            .setNegativeButton(R.string.cancel) { di, _ ->
                di.cancel()
            }
            .show().setCanceledOnTouchOutside(false)
    }

    // Asynchronous: DEVICE_ID is read now, but the server call happens only after the instance ID
    // task succeeds. If the token is empty, nothing is stored or sent.
    fun requestPush(isOn: Boolean) {
        val deviceId = PreferencesUtil.getPreferencesString(this@MainActivity, "DEVICE_ID")
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { instanceIdResult ->
                val token = instanceIdResult?.token ?: ""
                if (token.isNotEmpty()) {
                    PreferencesUtil.setPreferencesString(
                        this@MainActivity,
                        "FCM_TOKEN",
                        token
                    )
                    // The first lambda retries the whole registration with the same isOn, and the
                    // second finishes the activity. The presenter is called only when this check
                    // returns true.
                    if (NetworkUtil.isConnectNetwork(
                            this@MainActivity,
                            {
                                requestPush(isOn)
                            }, {
                                finish()
                            })
                    ) {
                        mPresenter.requestPush(isOn, token, deviceId)
                    }
                }
            }
    }

    // Shows the progress bar when a page starts and hides it when the page finishes. It also
    // intercepts three kinds of link before the WebView loads them.
    private class WebViewClient(val activity: MainActivity) : android.webkit.WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            activity.showLoading(true)
            super.onPageStarted(view, url, favicon)
        }

        /**
         * @deeplink #setting 컵핑samepos 설정화면으로 이동
         * @deeplink #complete 화면 종료
         * @deeplink cuppingbiz 컵핑샵 앱 실행 (미설치 시 마켓으로 이동)
         * */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url?.contains("#setting") == true) {
                val intent = Intent(activity, SettingActivity::class.java)
                // CLEAR_TOP reuses a SettingActivity that is already in the stack instead of
                // stacking another one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                return true
            }
            if (url?.contains("#complete") == true) {
                activity.finish()
                return true
            }
            if (url?.startsWith( "cuppingbiz" ) == true ) {
                getInstallPackage( url )
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * This overload performs the same three checks on request URLs, so links are handled the
         * same way on newer and older Android versions.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            if (request?.url?.toString()?.contains("#setting") == true) {
                val intent = Intent(activity, SettingActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                return true
            }
            if (request?.url?.toString()?.contains("#complete") == true) {
                activity.finish()
                return true
            }
            if (request?.url?.toString()?.startsWith( "cuppingbiz" ) == true ) {
                // Returning true keeps the WebView from trying to load the custom-scheme URL
                // itself.
                getInstallPackage( request?.url?.toString() )
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        fun getInstallPackage( url: String? ) {
            // If the package has no launch intent, it counts as not installed and its store
            // listing opens. Otherwise the original link is handed to the system.
            if (activity.packageManager.getLaunchIntentForPackage("com.renrito.cuppingshop") == null) {
                val intent =
                    Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renrito.cuppingshop"))
                // NEW_TASK starts the other app's screen in its own task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity( intent )
            } else  {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url) )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity( intent )
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            activity.showLoading(false)
        }
    }

    private class WebChromeClient(val activity: MainActivity) : android.webkit.WebChromeClient() {
        /**
         * Creates a bare WebView with no layout or clients and gives it to the requesting page
         * through the transport.
         */
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            val newWebView = WebView(activity)
            (resultMsg?.obj as WebView.WebViewTransport).webView = newWebView
            // Sending the message completes the handoff, and returning true tells the WebView that
            // a window was created.
            resultMsg.sendToTarget()
            return true
        }
    }
}
