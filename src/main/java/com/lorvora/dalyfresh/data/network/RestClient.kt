/*
 * Builds the Retrofit service for ApiInterface on ApiConstants.DEFAULT_SERVER_URL. It reads bodies
 * with Gson and lets methods return RxJava 2 types. Every call builds a new Retrofit and a new
 * service.
 */
package com.lorvora.dalyfresh.data.network

import com.google.gson.Gson

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RestClient {

    fun makeRestService(): ApiInterface {
        return Retrofit.Builder()
            .baseUrl(ApiConstants.DEFAULT_SERVER_URL)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiInterface::class.java)
    }
}
