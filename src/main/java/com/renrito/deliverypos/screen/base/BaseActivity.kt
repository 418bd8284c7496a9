/*
 * Template activity: onCreate inflates the subclass layout, then calls initData before initView,
 * so views are set up after data is prepared.
 */
package com.renrito.deliverypos.screen.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutRes())

        initData()
        initView()
    }

    override fun setContentView(layoutResID: Int) {
        // Inflates with a null parent, so the root's XML layout params are not applied.
        super.setContentView(layoutInflater.inflate(layoutResID, null))
    }

    abstract fun getLayoutRes(): Int

    abstract fun initData()

    abstract fun initView()

}
