/*
 * Builds one Retrofit client per instance and streams a downloaded body into a file. download
 * fetches the URL on an IO thread, writes the bytes on a computation thread, then observes on the
 * main thread, where the empty onNext and onComplete do nothing.
 */
package com.brivatix.update.download

import com.brivatix.update.UpdateRetrofitMethods
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * Downloads a URL into a file; the listener is shared with JsDownloadInterceptor and is told of
 * request and write failures.
 */
class DownloadUtils(baseUrl: String, private val listener: JsDownloadListener)  {

    private val retrofit: Retrofit

    companion object {
        private const val TAG = "DownloadUtils"
        /**
         * Connect timeout in seconds; read and write timeouts stay at OkHttp's defaults.
         */
        private const val DEFAULT_TIMEOUT = 15
    }

    init {
        val interceptor = JsDownloadInterceptor(listener)
        val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .retryOnConnectionFailure(true)
            .connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .build()
        // No converter factory is added; Retrofit's built-in handling of ResponseBody is what lets
        // the body reach map unparsed.
        retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun download(url: String, file: File) {
        // writeFile runs in doOnNext on a computation thread, so its blocking reads stay off the
        // main thread, and it closes the stream once done.
        val observable = retrofit.create(UpdateRetrofitMethods::class.java)
            .download(url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .map { responseBody -> responseBody.byteStream() }
            .observeOn(Schedulers.computation())
            .doOnNext { inputStream -> writeFile(inputStream, file) }
            .observeOn(AndroidSchedulers.mainThread())


        // Request errors are printed and passed to the listener by their type name, as writeFile
        // does with write errors.
        observable.subscribeBy(
            onError = {
                    it.printStackTrace()
                    listener.onFail(it.javaClass.simpleName)
            },
            onComplete = { },
            onNext = { }
        )
    }


    private fun writeFile(inputStream: InputStream, file: File) {
        var fos: FileOutputStream? = null
        if (file.exists()) {
            file.delete()
        }
        try {
            fos = FileOutputStream(file)
            // Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte body takes
            // writes of 1024, 1024 and 452.
            val buffer = ByteArray(1024)
            var length: Int = inputStream.read(buffer)
            while (length != -1) {
                fos.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }
        } catch (e: FileNotFoundException) {
            // Write errors are reported but not rethrown, so the stream still completes and
            // onError is not called for them.
            listener.onFail("FileNotFoundException")
        } catch (e: IOException) {
            listener.onFail("IOException")
        } finally {
            inputStream.close()
            fos?.close()
        }

    }
}
