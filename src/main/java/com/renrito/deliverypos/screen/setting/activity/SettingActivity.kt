/*
 * Runs the settings screen: initData reads the stored token, initView wires the presenter and
 * click handlers and then requests the settings, and the presenter answers through loadSetting,
 * which fills the account, store and hours views. Web-page entries show only when their URL is
 * present. Logout runs from the confirm dialog to requestLogout, requestSignout, loadSignout,
 * requestInit and loadInit. loadInit stores the new token and, two seconds later, reopens
 * MainActivity at the home URL. mDisposable holds that timer and is cleared in onDestroy.
 */
package com.renrito.deliverypos.screen.setting.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import com.renrito.deliverypos.R
import com.renrito.deliverypos.network.response.ResInit
import com.renrito.deliverypos.network.response.ResSetting
import com.renrito.deliverypos.screen.base.BaseContractActivity
import com.renrito.deliverypos.screen.main.activity.MainActivity
import com.renrito.deliverypos.screen.setting.presenter.SettingContract
import com.renrito.deliverypos.screen.setting.presenter.SettingPresenter
import com.renrito.deliverypos.util.ErrorUtil
import com.renrito.deliverypos.util.NetworkUtil
import com.renrito.deliverypos.util.PreferencesUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_setting.*
import java.util.concurrent.TimeUnit

class SettingActivity : BaseContractActivity<SettingContract.Presenter>(), SettingContract.View {

    /**
     * Created in initView and holding only the redirect timer from loadInit.
     */
    private var mDisposable: CompositeDisposable? = null
    private var token:String?=""

    override fun onDestroy() {
        // Clearing disposes the pending timer, so no MainActivity start or finish runs after the
        // screen is destroyed.
        mDisposable?.clear()
        super.onDestroy()
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_setting
    }

    override fun initData() {
        token = PreferencesUtil.getPreferencesString(this@SettingActivity, "TOKEN")
    }

    override fun initView() {

        // The presenter must be assigned before requestSetting at the end of initView, because
        // that method calls mPresenter.
        val presenter = SettingPresenter()
        presenter.setView(this)
        mPresenter = presenter
        mDisposable = CompositeDisposable()

        ivBack?.setOnClickListener {
            finish()
        }

        currentVersion?.text = getVersionInfo()

        version?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The market URI opens the store listing for this app's own package.
            intent.data = Uri.parse("market://details?id=${packageName}")
            startActivity(intent)
        }


        // Logout is requested only after the user confirms; Cancel just closes the dialog.
        tvLogout?.setOnClickListener {
            AlertDialog.Builder(this@SettingActivity)
                .setMessage(getString(R.string.logout_message))
                .setPositiveButton(R.string.logout, { di, _ ->
                    di.dismiss()
                    requestLogout()
                })
                .setNegativeButton(R.string.cancel, { di, _ -> di.cancel() })
                .show()
        }

        orderNotify?.setOnClickListener {
            val intent = Intent(this@SettingActivity, SoundActivity::class.java)
            startActivity(intent)
        }

        linkKakaO?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://pf.kakao.com/_TjKnC")
            startActivity(intent)
        }

        // Runs last, so every listener and the presenter exist before the response arrives.
        requestSetting()

    }

    /**
     * Back does not return to the previous screen. setCancelable(false) and
     * setCanceledOnTouchOutside(false) leave the two buttons as the only way out of this dialog.
     */
    override fun onBackPressed() {
        // 종료 팝업 표시
        AlertDialog.Builder(this@SettingActivity)
            .setCancelable(false)
            .setTitle(R.string.app_close_title)
            .setMessage(getString(R.string.app_close_message))
            .setPositiveButton(R.string.app_close, { di, _ ->
                di.dismiss()
                mPresenter.requestKillApp()

            })
            .setNegativeButton(R.string.cancel, { di, _ -> di.cancel() })
            .show().setCanceledOnTouchOutside(false)
    }

    override fun showLoading(isOn: Boolean) {
        if (isOn)
            loading?.visibility = View.VISIBLE
        else
            loading?.visibility = View.GONE
    }

    /**
     * Hides the spinner before showing the error; the empty callback means nothing follows
     * dismissal.
     */
    override fun loadErrorMessage(message: String?) {
        showLoading(false)
        ErrorUtil.showErrorMessage(this@SettingActivity, message) {
        }
    }

    override fun closeApp() {
        // finishAffinity finishes the activities of this task, then exit(0) ends the process.
        finishAffinity()
        System.runFinalization()
        System.exit(0)
    }


    /**
     * A null response leaves every view as the layout defined it.
     */
    override fun loadSetting(resSetting: ResSetting?) {
        if (resSetting != null) {
            tvId?.text = resSetting.loginId
        //S-스토어(상점 명)
            if (resSetting.storeName.isNullOrEmpty())
                // The label is hidden when the name is empty; otherwise only its text is set and
                // its visibility stays as in the layout.
                tvState?.visibility = View.GONE
            else
                tvState?.text = resSetting.storeName


        //E-스토어(상점 명)

        //S-영업시간
            if (resSetting.salesDate.size > 0) {
                // Entries are appended with no separator and the holiday goes on its own line, so
                // ["A", "B"] with holiday "H" shows "AB\nH".
                for (state in resSetting.salesDate) {
                    tvSalesDate?.append(state)
                }
                tvSalesDate?.append("\n" + resSetting.holiday)
            } else {
                tvSalesDate?.visibility = View.GONE
            }
        //E-영업시간

        //S-영업설정
            openClose?.setOnClickListener {
                // With null webviews the tap does nothing; an empty salesUrl shows the no-service
                // dialog instead of opening a page.
                resSetting.webviews?.let { webviews ->
                    if (webviews.salesUrl.isNullOrEmpty()) {
                        AlertDialog.Builder(this@SettingActivity)
                            .setMessage(getString(R.string.no_service))
                            .setNegativeButton(R.string.confirm, { di, _ -> di.cancel() })
                            .show()
                    } else {
                        val intent = Intent(this@SettingActivity, MainActivity::class.java)
                        // "isBack" and "url" tell MainActivity which page to open from settings.
                        intent.putExtra("isBack", true)
                        intent.putExtra("url", webviews.salesUrl)
                        startActivity(intent)
                    }
                }
            }
        //E-영업설정

        //S-기기관리
            deviceManage?.setOnClickListener {
                // No empty check is made here; the visibility block below hides this entry when
                // deviceUrl is null or empty.
                resSetting.webviews?.let { webviews ->
                    val intent = Intent(this@SettingActivity, MainActivity::class.java)
                    intent.putExtra("isBack", true)
                    intent.putExtra("url", webviews.deviceUrl)
                    startActivity(intent)
                }
            }
        //E-기기관리

        //S-메뉴설정
            waitMenu?.setOnClickListener {
                resSetting.webviews?.let { webviews ->
                    val intent = Intent(this@SettingActivity, MainActivity::class.java)
                    intent.putExtra("isBack", true)
                    intent.putExtra("url", webviews.timeUrl)
                    startActivity(intent)
                }
            }
        //E-메뉴설정
            if (resSetting.webviews?.deviceUrl.isNullOrEmpty()) {
                deviceManage?.visibility = View.GONE
            } else {
                deviceManage?.visibility = View.VISIBLE
            }

            if (resSetting.webviews?.salesUrl.isNullOrEmpty()) {
                openClose?.visibility = View.GONE
            } else {
                openClose?.visibility = View.VISIBLE
            }

            if (resSetting.webviews?.timeUrl.isNullOrEmpty()) {
                waitMenu?.visibility = View.GONE
            } else {
                waitMenu?.visibility = View.VISIBLE
            }
        }
    }

    //로그아웃
    override fun loadSignout() {
        // The stored device id and name are passed to requestInit so that a fresh session is
        // requested for this device.
        val deviceId = PreferencesUtil.getPreferencesString(this@SettingActivity, "DEVICE_ID")
        val deviceName = PreferencesUtil.getPreferencesString(this@SettingActivity, "DEVICE_NAME")
        mPresenter.requestInit(deviceId, deviceName)
    }

    //로그아웃시 token값 초기화
    override fun loadInit(resInit: ResInit?) {

        if (resInit != null) {
            // A null token is saved as an empty string.
            PreferencesUtil.setPreferencesString(this@SettingActivity, "TOKEN", resInit.token ?: "")
            // Waits two seconds on the io scheduler, then switches to the main thread to start the
            // activity.
            mDisposable?.add(Observable.timer(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val intent = Intent(this@SettingActivity, MainActivity::class.java)
                    // CLEAR_TOP removes activities above an existing MainActivity, and finish()
                    // also closes this screen.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("url", resInit.homeUrl)
                    startActivity(intent)
                    finish()
                })
        }
    }

    private fun requestSetting() {
        // The presenter is called only when the check returns true; the lambdas passed either
        // retry this method or close the screen.
        if (NetworkUtil.isConnectNetwork(this@SettingActivity, {
                requestSetting()
            }, {
                finish()
            })) {
            mPresenter.requestSetting()
        }
    }

    /**
     * 로그아웃
     */
    fun requestLogout() {
        // A retry repeats the logout request without asking for confirmation again.
        if (NetworkUtil.isConnectNetwork(this@SettingActivity, {
                requestLogout()
            }, {
                finish()
            })) {
            mPresenter.requestSignout()
        }
    }

    private fun getVersionInfo():String {
        // versionName of this package, shown in currentVersion.
        val info = packageManager.getPackageInfo(packageName, 0)
        return info.versionName
    }
}
