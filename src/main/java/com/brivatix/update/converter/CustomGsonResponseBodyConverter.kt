package com.brivatix.update.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.StringReader
import kotlin.text.Charsets
import okhttp3.ResponseBody
import retrofit2.Converter

class CustomGsonResponseBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        val mediaType = value.contentType()
        // The body is decoded with its declared charset, with UTF-8 as the fallback.
        val charset = if (mediaType != null) mediaType.charset(Charsets.UTF_8) else Charsets.UTF_8
        // Surrounding whitespace is trimmed from the body before it is parsed
        val json = String(value.bytes(), charset!!).trim()
        // The trimmed text is already decoded, so Gson reads it as it is.
        val jsonReader = gson.newJsonReader(StringReader(json))

        // The whole body is already in memory, so it can be closed before parsing.
        value.close()
        return adapter.read(jsonReader)
    }
}
