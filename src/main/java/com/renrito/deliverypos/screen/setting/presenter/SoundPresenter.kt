/*
 * Handles the sound screen's requests. requestKillApp hands straight back to the view. requestPush
 * chooses pushOn or pushOff from the switch state and sends the same fixed first argument 3, the
 * token and the device id. Both calls run on the io scheduler, report back on the main thread and
 * are passed to addDisposable. Success is silent, and only a result code other than 1 or a failure
 * reaches the view.
 */
package com.renrito.deliverypos.screen.setting.presenter

import com.renrito.deliverypos.network.ApiClient
import com.renrito.deliverypos.network.api.ApiPush
import com.renrito.deliverypos.network.response.BaseResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class SoundPresenter : SoundContract.Presenter {


    private var view: SoundContract.View? = null
    override var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun setView(view: SoundContract.View?) {
        this.view = view
    }

    override fun requestKillApp() {
        this.view?.closeApp()
    }

    /**
     * For example, switching off calls pushOff(3, token, deviceId); a reply with code 1 shows
     * nothing, while code 0 passes the server message to loadErrorMessage.
     */
    override fun requestPush(isOn: Boolean, mobileToken: String, deviceId: String) {
        if (isOn) {
            ApiClient.client.create(ApiPush::class.java).pushOn(3, mobileToken, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                        override fun onComplete() {}

                        override fun onNext(response: BaseResponse<Any>) {

                            // A null result also counts as not 1, so its message, null here, is
                            // still sent to the view.
                            if (response.result?.code != 1) {
                                view?.loadErrorMessage(response.result?.message)
                            }
                        }

                        // The view gets a null message, not the throwable's text.
                        override fun onError(e: Throwable) {
                            view?.showLoading(false)
                            view?.loadErrorMessage(null)
                        }
                    }).also { addDisposable(it) }
        } else {
            ApiClient.client.create(ApiPush::class.java).pushOff(3, mobileToken, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                        override fun onComplete() {}

                        override fun onNext(response: BaseResponse<Any>) {

                            if (response.result?.code != 1) {
                                view?.loadErrorMessage(response.result?.message)
                            }
                        }

                        // As in the on branch, the failure text is not passed on.
                        override fun onError(e: Throwable) {
                            view?.showLoading(false)
                            view?.loadErrorMessage(null)
                        }
                    }).also { addDisposable(it) }
        }
    }
}
