/*
 * Serves the main screen by passing exit requests to the view and switching push on or off through
 * the ApiPush endpoint. setView must be called first, because view starts null and every view call
 * goes through a safe call. requestPush picks pushOn or pushOff by isOn, runs the request on the
 * io scheduler and delivers the result on the Android main thread. It then reports success with
 * loadPush or a failure with loadErrorMessage.
 */
package com.renrito.deliverypos.screen.main.presenter

import com.renrito.deliverypos.network.ApiClient
import com.renrito.deliverypos.network.api.ApiPush
import com.renrito.deliverypos.network.response.BaseResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class MainPresenter : MainContract.Presenter {
    override var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()
    private var view: MainContract.View? = null

    override fun setView(view: MainContract.View?) {
        this.view = view
    }

    override fun requestKillApp() {
        view?.closeApp()
    }

    override fun requestPush(isOn: Boolean, mobileToken: String, deviceId: String) {
        view?.showLoading(true)
        // Both branches send the same literal 3 with the token and device id; only the endpoint
        // differs.
        if(isOn) {
            addDisposable(
                ApiClient.client.create(ApiPush::class.java).pushOn(3, mobileToken, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                        override fun onComplete() {

                        }

                        override fun onNext(t: BaseResponse<Any>) {
                            // A response counts as success only when result.code is 1. A code of 0
                            // passes its message to the view, and a missing result gives a null
                            // code, so loadErrorMessage(null) is called.
                            if (t.result?.code != 1) {
                                view?.loadErrorMessage(t.result?.message)
                                return
                            }

                            view?.loadPush()
                        }

                        // Any error from the request stream ends here: the loading indicator is
                        // turned off and a null message is passed to the view.
                        override fun onError(e: Throwable) {
                            view?.showLoading(false)
                            view?.loadErrorMessage(null)
                        }
                    }))
        } else {
            addDisposable(ApiClient.client.create(ApiPush::class.java).pushOff(3, mobileToken, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                    override fun onComplete() {

                    }

                    override fun onNext(t: BaseResponse<Any>) {
                        if (t.result?.code != 1) {
                            view?.loadErrorMessage(t.result?.message)
                            return
                        }

                        view?.loadPush()
                    }

                    override fun onError(e: Throwable) {
                        view?.showLoading(false)
                        view?.loadErrorMessage(null)
                    }
                }))
        }
    }
}
