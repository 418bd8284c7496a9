/*
 * Settings payload: login id, store name, holiday, the sales dates as a list that defaults to
 * empty, and nested webview URLs in ResWebviews.
 */
package com.renrito.deliverypos.network.response

import com.google.gson.annotations.SerializedName

data class ResSetting(
@SerializedName("loginId") var loginId : String? = null
, @SerializedName("storeName") var storeName : String? = null
, @SerializedName("salesDate") var salesDate  : ArrayList<String> = arrayListOf()
, @SerializedName("holiday") var holiday : String? = null
, @SerializedName("webviews") var webviews : ResWebviews? = null)
