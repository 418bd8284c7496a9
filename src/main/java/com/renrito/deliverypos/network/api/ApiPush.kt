/*
 * Retrofit endpoints that switch push for a device: both send type, mobileToken and deviceId as
 * form fields to HttpDefine.PUSH, differing only in verb, PUT to turn it off and POST to turn it
 * on.
 */
package com.renrito.deliverypos.network.api

import com.renrito.deliverypos.network.define.HttpDefine
import com.renrito.deliverypos.network.response.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.PUT

interface ApiPush {
    @FormUrlEncoded
    @PUT(HttpDefine.PUSH)
    fun pushOff(
          @Field("type") type: Int
        , @Field("mobileToken") mobileToken: String
        , @Field("deviceId") deviceId: String
    ): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST(HttpDefine.PUSH)
    fun pushOn(
          @Field("type") type: Int
        , @Field("mobileToken") mobileToken: String
        , @Field("deviceId") deviceId: String
    ): Observable<BaseResponse<Any>>
}
