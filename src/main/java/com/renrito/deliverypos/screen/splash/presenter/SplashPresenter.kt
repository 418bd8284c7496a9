/*
 * Fetches initial configuration from the server for the splash view and sends the result back to
 * it. The request runs on an io thread and is delivered on the main thread. A result code of 1
 * passes the data to loadInit, and any other code or an error goes to loadErrorMessage. If setView
 * has not been called, every callback is skipped.
 */
package com.renrito.deliverypos.screen.splash.presenter

import com.renrito.deliverypos.network.ApiClient
import com.renrito.deliverypos.network.api.ApiInit
import com.renrito.deliverypos.network.response.BaseResponse
import com.renrito.deliverypos.network.response.ResInit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * Contract Presenter
 */
class SplashPresenter : SplashContract.Presenter {

    /**
     * Nullable, so callbacks are silently dropped while no view is set.
     */
    private var view: SplashContract.View? = null
    override var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun setView(view: SplashContract.View?) {
        this.view = view
    }

    // 초기 설정 정보 가져오기
    override fun requestInit(deviceId: String, deviceName: String) {
        view?.showLoading(true)
        addDisposable(ApiClient.client.create(ApiInit::class.java)
            .init(deviceId, deviceName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<BaseResponse<ResInit>>() {

                override fun onComplete() {
                    view?.showLoading(false)
                }

                override fun onNext(t: BaseResponse<ResInit>) {
                    view?.showLoading(false)
                    // A missing result or any code other than 1 counts as failure, and the server
                    // message, possibly null, is passed on.
                    if (t.result?.code == 1) {
                        view?.loadInit(t.data)
                    } else {
                        view?.loadErrorMessage(t.result?.message)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.showLoading(false)
                    // Transport or parsing errors pass a null message, so the view decides what to
                    // show.
                    view?.loadErrorMessage(null)
                }
            }))
    }
}
