/*
 * Retrofit endpoints: a GET of HttpDefine.SETTING returning ResSetting, and a bodyless POST to
 * HttpDefine.SIGNOUT whose data payload is left untyped.
 */
package com.renrito.deliverypos.network.api

import com.renrito.deliverypos.network.define.HttpDefine
import com.renrito.deliverypos.network.response.BaseResponse
import com.renrito.deliverypos.network.response.ResSetting
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiSetting {
    @GET(HttpDefine.SETTING)
    fun setting(): Observable<BaseResponse<ResSetting>>

    @POST(HttpDefine.SIGNOUT)
    fun signout(): Observable<BaseResponse<Any>>
}
