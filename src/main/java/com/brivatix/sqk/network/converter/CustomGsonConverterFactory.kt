/*
 * Supplies Retrofit with converters that share one Gson instance. For each request or response
 * type it asks Gson for a TypeAdapter and wraps it in the matching body converter.
 */
package com.brivatix.sqk.network.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.RequestBody

import retrofit2.Converter
import retrofit2.Retrofit

class CustomGsonConverterFactory private constructor(private val gson: Gson): Converter.Factory(){

    /**
     * Every type is accepted and a converter is always returned, so Retrofit never consults
     * factories registered after this one.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): CustomGsonResponseBodyConverter<*>  {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return CustomGsonResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return CustomGsonRequestBodyConverter(gson, adapter)
    }

    companion object {
        @JvmOverloads
        fun create(gson: Gson = Gson()): CustomGsonConverterFactory{
            return CustomGsonConverterFactory(gson)
        }
    }
}
