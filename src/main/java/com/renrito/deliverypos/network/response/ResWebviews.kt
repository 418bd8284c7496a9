/*
 * Three nullable URLs from the settings reply, keyed salesUrl, timeUrl and deviceUrl in the JSON.
 */
package com.renrito.deliverypos.network.response

import com.google.gson.annotations.SerializedName

data class ResWebviews(
@SerializedName("salesUrl") var salesUrl  : String? = null
, @SerializedName("timeUrl") var timeUrl    : String? = null
, @SerializedName("deviceUrl") var deviceUrl   : String? = null
)
