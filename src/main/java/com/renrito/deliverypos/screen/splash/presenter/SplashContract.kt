/*
 * Pairs the splash presenter and view: the view asks for init data by device ID and name, and gets
 * the response back through loadInit.
 */
package com.renrito.deliverypos.screen.splash.presenter

import com.renrito.deliverypos.network.response.ResInit
import com.renrito.deliverypos.screen.base.BaseContractPresenter
import com.renrito.deliverypos.screen.base.BaseContractView

/**
 * Contract Object
 */
interface SplashContract {

    interface Presenter : BaseContractPresenter<View> {
        // 초기 설정 정보 가져오기
        fun requestInit(deviceId: String, deviceName: String)
    }

    interface View : BaseContractView<Presenter> {
        // 초기 설정 정보 가져오기
        fun loadInit(resInit: ResInit?)
    }
}
