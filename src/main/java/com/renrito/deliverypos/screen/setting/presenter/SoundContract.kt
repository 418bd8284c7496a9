/*
 * Adds closeApp to the base view, and gives the presenter an app-kill request and a push toggle
 * that takes the token and device id.
 */
package com.renrito.deliverypos.screen.setting.presenter

import com.renrito.deliverypos.screen.base.BaseContractPresenter
import com.renrito.deliverypos.screen.base.BaseContractView

interface SoundContract {
    interface View : BaseContractView<Presenter> {
        fun closeApp()
    }

    interface Presenter : BaseContractPresenter<View> {

        fun requestKillApp()
        fun requestPush(isOn: Boolean, mobileToken: String, deviceId: String)
    }
}
