package com.galtenor.kxqp.util

import com.galtenor.kxqp.network.interceptor.DomainInterceptor
import com.galtenor.kxqp.network.interceptor.HeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/** The app's Retrofit client on the backend, built once by the app start. */
object RetrofitUtil {
    private var domainInterceptor: DomainInterceptor? = null
    private var retrofit: Retrofit? = null

    interface Api {
        @GET
        fun getUrl(@Url url: String): Call<ResponseBody>
    }

    fun setDomainInterceptor(interceptor: DomainInterceptor) {
        domainInterceptor = interceptor
    }

    fun init(interceptor: HeaderInterceptor) {
        val client = OkHttpClient.Builder().apply {
            domainInterceptor?.let { addInterceptor(it) }
            addInterceptor(interceptor)
        }.build()
        retrofit = Retrofit.Builder().baseUrl(CommonData.SERVER + "/").client(client).build()
    }

    /** Fails until [init] has run. */
    fun create(): Api = checkNotNull(retrofit) { "RetrofitUtil.init not called" }.create(Api::class.java)
}
