/*
 * Gson envelope pairing a ResResult status with a typed data payload.
 */
package com.renrito.deliverypos.network.response

import com.google.gson.annotations.SerializedName

data class BaseResponse<T:Any?>(
@SerializedName("result") var result : ResResult? = null
, @SerializedName("data") var data   : T?
)
