/*
 * Fragment counterpart of the contract activity. initData runs in onCreate, onCreateView inflates
 * the subclass layout, and initView waits for onActivityCreated so the view hierarchy already
 * exists. On destroy it clears the presenter's subscriptions and detaches the view.
 */
package com.renrito.deliverypos.screen.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment<P : BaseContractPresenter<*>> : Fragment(), BaseContractView<P> {

    /**
     * Subclasses must assign this before onDestroy, or the lateinit read throws.
     */
    protected lateinit var mPresenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        mPresenter.unDisposable()
        mPresenter.setView(null)

        super.onDestroy()
    }

    abstract fun getLayoutRes(): Int

    abstract fun initData()

    abstract fun initView()

}
