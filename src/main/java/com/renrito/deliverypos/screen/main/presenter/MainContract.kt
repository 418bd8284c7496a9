/*
 * Pairs the main screen's view and presenter: the presenter handles exit and push-toggle requests
 * and answers through closeApp or loadPush.
 */
package com.renrito.deliverypos.screen.main.presenter

import com.renrito.deliverypos.screen.base.BaseContractPresenter
import com.renrito.deliverypos.screen.base.BaseContractView

interface MainContract {

    interface Presenter : BaseContractPresenter<View> {
        fun requestKillApp()
        fun requestPush(isOn: Boolean, mobileToken: String, deviceId: String)

    }

    interface View : BaseContractView<Presenter> {
        fun loadPush()
        fun closeApp()
    }
}
