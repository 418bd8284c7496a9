/*
 * Status block of each reply: a numeric code (0 by default), plus message and action strings.
 */
package com.renrito.deliverypos.network.response

import com.google.gson.annotations.SerializedName

data class ResResult(
@SerializedName("code") var code   : Int = 0
, @SerializedName("message") var message: String? = null
, @SerializedName("action") var action : String? = null
)
