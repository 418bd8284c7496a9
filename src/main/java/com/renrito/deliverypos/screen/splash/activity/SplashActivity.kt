/*
 * Startup screen that fills in stored device settings and fetches initial configuration before
 * opening MainActivity. initData keeps any "link" extra and sets a default sound. initView creates
 * the presenter and a disposable container, then calls requestInit, which stores the user agent,
 * OS, device ID and device name and asks the presenter for init data. The presenter replies
 * through loadInit, which saves the token and opens MainActivity after two seconds, or through
 * loadErrorMessage, which closes this screen once the error is shown.
 */
package com.renrito.deliverypos.screen.splash.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import com.renrito.deliverypos.R
import com.renrito.deliverypos.network.response.ResInit
import com.renrito.deliverypos.screen.base.BaseContractActivity
import com.renrito.deliverypos.screen.main.activity.MainActivity
import com.renrito.deliverypos.screen.splash.presenter.SplashContract
import com.renrito.deliverypos.screen.splash.presenter.SplashPresenter
import com.renrito.deliverypos.util.DeviceUtil
import com.renrito.deliverypos.util.ErrorUtil
import com.renrito.deliverypos.util.NetworkUtil
import com.renrito.deliverypos.util.PreferencesUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity : BaseContractActivity<SplashContract.Presenter>(), SplashContract.View {

    /**
     * Stays null when the intent has no "link" extra, and then no data Uri is put on the
     * MainActivity intent.
     */
    private var deepLink: String? = null        // 딥링크
    /**
     * Holds the delayed-navigation timer so onDestroy can cancel it; it stays null until initView
     * runs.
     */
    private var mDisposable: CompositeDisposable? = null                                // disposable

    override fun getLayoutRes(): Int {
        return R.layout.act_splash
    }

    override fun initData() {
        // 딥링크 체크
        intent?.run {
            if (hasExtra("link")) {
                deepLink = extras!!.getString("link", "")
            }
        }

        // 디바이스 사운드 설정 정보 설정하기
        var soundId = PreferencesUtil.getPreferencesInt(this@SplashActivity, "DEVICE_SOUND")
        // A stored value of 0 counts as unset, so sound1 is chosen and saved as the default.
        if (soundId == 0) {
            soundId = R.raw.sound1
            PreferencesUtil.setPreferencesInt(this@SplashActivity, "DEVICE_SOUND", soundId)
        }
    }

    override fun initView() {
        // mPresenter must be assigned before requestInit runs, because requestInit calls
        // mPresenter.requestInit.
        mPresenter = SplashPresenter().apply {
            setView(this@SplashActivity)
        }

        mDisposable = CompositeDisposable()

        requestInit()
    }

    override fun onDestroy() {
        // Clearing cancels a pending timer, so MainActivity is not started after this screen is
        // destroyed.
        mDisposable?.clear()
        super.onDestroy()
    }

    // 초기 설정 정보 가져오기
    override fun loadInit(resInit: ResInit?) {
        // A null result does nothing, so the splash screen stays open.
        if (resInit != null) {
            // 토큰 정보 설정하기
            PreferencesUtil.setPreferencesString(this@SplashActivity, "TOKEN", resInit.token ?: "")
            // Waits two seconds, then builds and starts the intent on the main thread.
            mDisposable?.add(Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    deepLink?.let {
                        intent.data = Uri.parse(it)
                    }
                    // Assigning replaces any flags already on the intent instead of adding to
                    // them.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("url", resInit.homeUrl)
                    startActivity(intent)
                    finish()
                })
        }
    }

    // 에러 메세지
    override fun loadErrorMessage(message: String?) {
        // finish is passed as the callback, so the error ends the splash screen.
        ErrorUtil.showErrorMessage(this, message) { finish() }
    }

    // 초기 설정 정보 가져오기
    private fun requestInit() {
        // User-Agent 설정
        val pi = packageManager.getPackageInfo(packageName, 0)

        // For example, version "1.2", build 12 and Android 13 give "CuppingPos/1.2 (<package>;
        // build:12; android 13)".
        val userAgent = String.format(
            "CuppingPos/%s (%s; build:%s; android %s)",
            pi.versionName, pi.packageName, pi.versionCode, Build.VERSION.RELEASE
        )
        // Rewritten on every call, so the stored value always matches the installed version.
        PreferencesUtil.setPreferencesString(this@SplashActivity, "USER_AGENT", userAgent)

        // OS 정보 설정
        if (PreferencesUtil.getPreferencesString(this@SplashActivity, "OS").isNullOrEmpty()) {
            PreferencesUtil.setPreferencesString(this@SplashActivity, "OS", "android")
        }

        // 단말 ID 설정
        var deviceID = PreferencesUtil.getPreferencesString(this@SplashActivity, "DEVICE_ID")
        if (deviceID.isNullOrEmpty()) {
            deviceID = DeviceUtil(this@SplashActivity).deviceId.toString()
            PreferencesUtil.setPreferencesString(this@SplashActivity, "DEVICE_ID", deviceID)
        }

        // 단말명 설정
        var deviceName = PreferencesUtil.getPreferencesString(this@SplashActivity, "DEVICE_NAME")
        if (deviceName.isNullOrEmpty()) {
            deviceName = Build.MODEL
            PreferencesUtil.setPreferencesString(this@SplashActivity, "DEVICE_NAME", deviceName)
        }

        // 초기 설정값 요청
        if (NetworkUtil.isConnectNetwork(this@SplashActivity, { requestInit() }, {
                finish()
            })) {
            mPresenter.requestInit(deviceID, deviceName)
        }
    }

    /**
     * Loading calls from the presenter have no effect on this screen.
     */
    override fun showLoading(isOn: Boolean) {}
}
