/*
 * Pairs the settings screen with its presenter. The presenter passes setting and init results to
 * the view through the load methods, calls closeApp for a kill request and loadSignout after
 * sign-out.
 */
package com.renrito.deliverypos.screen.setting.presenter

import com.renrito.deliverypos.network.response.ResInit
import com.renrito.deliverypos.network.response.ResSetting
import com.renrito.deliverypos.screen.base.BaseContractPresenter
import com.renrito.deliverypos.screen.base.BaseContractView

interface SettingContract {

    interface View : BaseContractView<Presenter> {
        fun loadSetting(resSetting: ResSetting?)
        fun loadInit(resInit: ResInit?)

        fun closeApp()

        fun loadSignout()
    }

    interface Presenter : BaseContractPresenter<View> {

        fun requestKillApp()
        fun requestSetting()
        fun requestInit(deviceId: String, deviceName: String)
        fun requestSignout()
    }

}
