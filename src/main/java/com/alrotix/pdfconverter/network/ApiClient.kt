/*
 * Builds Retrofit service implementations over OkHttp, shared through one ApiClient instance. Each
 * getRetrofit call creates a new OkHttpClient with DownloadInterceptor and 60-second timeouts,
 * plus a new Retrofit using the RxJava 2 call adapter and the Gson converter.
 */
package com.alrotix.pdfconverter.network

import com.alrotix.pdfconverter.download.DownloadInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    object Holder {
        val INSTANCE = ApiClient()
    }

    companion object {
        /**
         * Exposes Holder.INSTANCE, which the Holder object's initializer creates once.
         */
        val instance = Holder.INSTANCE
    }

    fun <T> getRetrofit(apiInterface: Class<T>,baseUrl:String): T {
        val okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
            .addInterceptor(DownloadInterceptor())
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(apiInterface)

    }
}
