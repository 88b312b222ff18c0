/*
 * Serialises Retrofit request bodies with the Gson adapter chosen for the body type. convert
 * writes the value through a UTF-8 writer into an in-memory okio Buffer, then wraps the resulting
 * bytes in a JSON RequestBody.
 */
package com.brivatix.update.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import kotlin.text.Charsets
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

/**
 * Writes a request body as UTF-8 JSON.
 */
class CustomGsonRequestBodyConverter<T> private constructor(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) : Converter<T, RequestBody> {

    companion object {
        private val MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8")

        fun create(gson: Gson, adapter: TypeAdapter<*>): Converter<*, RequestBody> {
            return CustomGsonRequestBodyConverter(gson, adapter)
        }
    }

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the JsonWriter flushes the writer into the buffer, and the bytes are read only
        // after that.
        jsonWriter.close()
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }
}
