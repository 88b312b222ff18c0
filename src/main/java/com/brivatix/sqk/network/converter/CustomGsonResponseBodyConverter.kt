/*
 * Converts a response body to the target type and checks it for a not-logged-in result. The text
 * is decoded, logged, and parsed once as a JSONObject to read retval. The same text is then read
 * again by the Gson adapter.
 */
package com.brivatix.sqk.network.converter

import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.event.InvalidLogin
import com.google.gson.Gson
import com.google.gson.TypeAdapter

import kotlin.text.Charsets

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import retrofit2.Converter

class CustomGsonResponseBodyConverter<T> constructor(private val gson: Gson, private val adapter: TypeAdapter<T>): Converter<ResponseBody, T>{

    override fun convert(value: ResponseBody): T {
        // The body is decoded with its declared charset, UTF-8 when none is declared.
        val contentType = value.contentType()
        val charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        val response = value.bytes().toString(charset).trim()
        Logger.d("response = $response")
        // JSONObject throws on anything that is not a JSON object, such as a top-level array, so
        // conversion fails before Gson runs.
        val jsonObject = JSONObject(response)
        if (jsonObject.has("retval")) {
            val retval = jsonObject.getString("retval")
            // Only E_NOTLOGIN is acted on, by posting InvalidLogin. Conversion still continues and
            // returns the parsed body.
            when (retval) {
                "E_NOTLOGIN" -> {
                    Logger.d("去登录页面")
                    EventBus.getDefault().post(InvalidLogin())
                }
            }
        }

        // The text is already decoded, so Gson reads it as it is.
        val jsonReader = gson.newJsonReader(response.reader())
        // Closing before reading works because every byte is already held in the response string.
        value.close()
        return adapter.read(jsonReader)
    }
}
