/*
 * Init reply payload: a token and a home URL, each null when absent.
 */
package com.renrito.deliverypos.network.response

import com.google.gson.annotations.SerializedName

data class ResInit(
@SerializedName("token") var token   : String? = null
, @SerializedName("homeUrl") var homeUrl: String?  = null
)
