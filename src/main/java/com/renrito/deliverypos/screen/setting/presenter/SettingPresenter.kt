/*
 * Carries out the settings screen's requests against the server and reports results back to a
 * nullable view. Each request builds its API interface from ApiClient.client, subscribes on the io
 * scheduler and delivers results on the Android main thread. The subscription is handed to
 * addDisposable. A result code of 1 counts as success, and any other code, or a missing result,
 * sends the server's message to loadErrorMessage.
 */
package com.renrito.deliverypos.screen.setting.presenter

import com.renrito.deliverypos.network.ApiClient
import com.renrito.deliverypos.network.api.ApiInit
import com.renrito.deliverypos.network.api.ApiSetting
import com.renrito.deliverypos.network.response.BaseResponse
import com.renrito.deliverypos.network.response.ResInit
import com.renrito.deliverypos.network.response.ResSetting

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class SettingPresenter : SettingContract.Presenter {


    /**
     * Every callback uses a safe call, so a response that arrives after setView(null) reaches no
     * one.
     */
    private var view: SettingContract.View? = null
    override var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun setView(view: SettingContract.View?) {
        this.view = view
    }

    /**
     * No network call is made; the request goes straight back to the view.
     */
    override fun requestKillApp() {
        this.view?.closeApp()
    }

    /**
     * Loading is shown first, and onNext hides it before branching. If result is null, code is
     * null rather than 1, so the error branch runs with a null message. loadSetting may receive
     * null data.
     */
    override fun requestSetting() {
        view?.showLoading(true)
        ApiClient.client.create(ApiSetting::class.java).setting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BaseResponse<ResSetting>>() {
                    // Hides loading again after onNext has hidden it; the second call makes no
                    // further change.
                    override fun onComplete() {
                        view?.showLoading(false)
                    }

                    override fun onNext(response: BaseResponse<ResSetting>) {

                        view?.showLoading(false)

                        if (response.result?.code == 1) {
                            view?.loadSetting(response.data)
                        } else {
                            view?.loadErrorMessage(response.result?.message)
                        }
                    }

                    // Network or parsing failures show the throwable's own message.
                    override fun onError(e: Throwable) {
                        view?.loadErrorMessage(e.message)
                    }
                }).also { addDisposable(it) }
    }

    /**
     * loadSignout is called for any emitted response, whatever its result code.
     */
    override fun requestSignout() {
        view?.showLoading(true)
        ApiClient.client.create(ApiSetting::class.java).signout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                    override fun onComplete() {

                    }

                    override fun onNext(response: BaseResponse<Any>) {
                        view?.loadSignout()
                    }

                    // A failure clears loading and shows the error.
                    override fun onError(e: Throwable) {
                        view?.showLoading(false)
                        view?.loadErrorMessage(e.message)
                    }
                }).also { addDisposable(it) }
    }

    /**
     * No loading indicator is shown when the request starts. On success the view receives the init
     * data, which may be null.
     */
    override fun requestInit(deviceId: String, deviceName: String) {
        ApiClient.client.create(ApiInit::class.java).init(deviceId, deviceName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BaseResponse<ResInit>>() {
                    override fun onComplete() {}

                    override fun onNext(response: BaseResponse<ResInit>) {

                        if (response.result?.code == 1) {
                            view?.loadInit(response.data)
                        } else {
                            view?.loadErrorMessage(response.result?.message)
                        }
                    }

                    // The view gets a null message, not the throwable's text.
                    override fun onError(e: Throwable) {
                        view?.showLoading(false)
                        view?.loadErrorMessage(null)
                    }
                }).also { addDisposable(it) }
    }
}
