/*
 * Retrofit endpoint that GETs HttpDefine.INIT with the device id and name as query parameters,
 * emitting the ResInit payload wrapped in BaseResponse.
 */
package com.renrito.deliverypos.network.api

import com.renrito.deliverypos.network.define.HttpDefine
import com.renrito.deliverypos.network.response.BaseResponse
import com.renrito.deliverypos.network.response.ResInit
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiInit {
    @GET(HttpDefine.INIT)
    fun init(@Query("deviceId") deviceId: String
             , @Query("deviceName") deviceName:String): Observable<BaseResponse<ResInit>>
}
