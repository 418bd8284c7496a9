/*
 * Presenter contract with one optional CompositeDisposable shared by its Rx subscriptions; hosts
 * call unDisposable and setView(null) on teardown.
 */
package com.renrito.deliverypos.screen.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface BaseContractPresenter<View : BaseContractView<*>> {

    var mCompositeDisposable: CompositeDisposable?

    fun setView(view: View?)

    fun addDisposable(disposable: Disposable): Boolean? {
        // Returns null when no container is set; the disposable is then not tracked.
        return mCompositeDisposable?.add(disposable)
    }

    fun unDisposable(): Unit? {
        // clear, unlike dispose, leaves the container usable for later adds.
        return mCompositeDisposable?.clear()
    }

}
