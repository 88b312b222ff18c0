/*
 * OkHttp interceptor that rebuilds each request from its own builder and forwards it, so the
 * request leaves with the headers it came with.
 */
package com.brivatix.sqk.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    companion object {}
    override fun intercept(chain: Interceptor.Chain): Response{
        val originalRequest = chain.request()
        val builder: Request.Builder = originalRequest.newBuilder()
        return chain.proceed(builder.build())
    }

}
