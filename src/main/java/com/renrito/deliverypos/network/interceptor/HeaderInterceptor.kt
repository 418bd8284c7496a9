/*
 * OkHttp interceptor that stamps each outgoing request with token and User-Agent headers read from
 * stored preferences.
 */
package com.renrito.deliverypos.network.interceptor

import com.renrito.deliverypos.CommonContext
import com.renrito.deliverypos.util.PreferencesUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * okhttp 공통 헤더 인터셉터
 *
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header("token", token)
                .header("User-Agent", userAgent)

        return chain.proceed(builder.build())
    }

    /**
     * These getters re-read preferences on every request, so a newly stored value applies without
     * rebuilding the client.
     */
    private val token: String?
        get() = PreferencesUtil.getPreferencesString(CommonContext.getContext(), "TOKEN")
    private val userAgent: String?
        get() = PreferencesUtil.getPreferencesString(CommonContext.getContext(), "USER_AGENT")
}
