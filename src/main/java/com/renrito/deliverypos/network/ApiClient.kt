/*
 * Builds two lazily created Retrofit instances, one for HttpDefine.serverHost and one for
 * serverCupping, each with RxJava2 call adapters and a lenient Gson converter. Each gets its own
 * OkHttpClient carrying a HeaderInterceptor, and callers use client or cuppingClient to create
 * service interfaces.
 */
package com.renrito.deliverypos.network

import com.google.gson.GsonBuilder
import com.renrito.deliverypos.network.define.HttpDefine
import com.renrito.deliverypos.network.interceptor.HeaderInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    companion object {

        /**
         * Built on first access and reused afterwards; by lazy is synchronized by default, so
         * concurrent first calls share one instance.
         */
        private val mRetrofit: Retrofit by lazy {
            Retrofit.Builder()
                .client(okHttpClient())
                .baseUrl(HttpDefine.serverHost)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(gsonFactory())
                .build()
        }

        val client: Retrofit
            get() = mRetrofit

        private val mCuppingRetrofit: Retrofit by lazy {
            Retrofit.Builder()
                .client(okHttpClient())
                .baseUrl(HttpDefine.serverCupping)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(gsonFactory())
                .build()
        }

        val cuppingClient: Retrofit
            get() = mCuppingRetrofit

        private fun gsonFactory() : GsonConverterFactory {
            // Lenient mode lets Gson accept slightly malformed JSON responses instead of failing.
            val gson = GsonBuilder().setLenient().create()
            return GsonConverterFactory.create(gson)
        }

        private fun okHttpClient() : OkHttpClient {
            return OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .build()
        }
    }


}
