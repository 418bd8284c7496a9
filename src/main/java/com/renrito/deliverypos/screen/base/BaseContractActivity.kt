/*
 * Activity base that owns a presenter and, on destroy, clears its subscriptions and detaches the
 * view before super runs.
 */
package com.renrito.deliverypos.screen.base

abstract class BaseContractActivity<P : BaseContractPresenter<*>> : BaseActivity(), BaseContractView<P> {

    lateinit var mPresenter: P
        protected set

    override fun onDestroy() {
        mPresenter.unDisposable()
        mPresenter.setView(null)

        super.onDestroy()
    }

}
