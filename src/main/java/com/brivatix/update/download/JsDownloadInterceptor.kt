package com.brivatix.update.download

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 * Wraps each response body so that reading it reports progress to the listener. The progress is
 * reported while the caller reads the body, not when the response arrives.
 */
class JsDownloadInterceptor(private val downloadListener: JsDownloadListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Unsuccessful responses pass through unwrapped, so no start or progress is reported for
        // them.
        if (!response.isSuccessful) {
            // Retrofit turns this response into an error that DownloadUtils reports.
            return response
        }
        val body = response.body() ?: return response
        // Reported when the headers arrive, before any byte of the body is read.
        downloadListener.onStartDownload()
        return response.newBuilder()
            .body(JsResponseBody(body, downloadListener))
            .build()
    }

    private class JsResponseBody(
        private val responseBody: ResponseBody,
        private val downloadListener: JsDownloadListener
    ) : ResponseBody() {

        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? = responseBody.contentType()

        override fun contentLength(): Long = responseBody.contentLength()

        override fun source(): BufferedSource {
            // Built once and reused, so repeated source() calls share one byte count instead of
            // counting the body twice.
            return bufferedSource ?: Okio.buffer(progressSource(responseBody.source())).also {
                bufferedSource = it
            }
        }

        private fun progressSource(source: Source): Source {
            return object : ForwardingSource(source) {
                private var totalBytesRead = 0L
                private var lastProgress = -1
                private var finished = false

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    if (bytesRead == -1L) {
                        // The end of the body may be read more than once; it is reported once.
                        if (!finished) {
                            finished = true
                            downloadListener.onFinishDownload()
                        }
                    } else {
                        totalBytesRead += bytesRead
                        // OkHttp gives -1 when the length is unknown.
                        val contentLength = responseBody.contentLength()
                        // Without a length (chunked body) there is no percentage to report.
                        if (contentLength > 0) {
                            // Long arithmetic, multiplied first: 3,500,000 of 7,000,000 bytes
                            // gives 50; dividing first would give 0.
                            val progress = (totalBytesRead * 100 / contentLength).toInt()
                            // Only a changed percentage is reported, so at most 101 calls however
                            // small the reads.
                            if (progress != lastProgress) {
                                lastProgress = progress
                                downloadListener.onProgress(progress)
                            }
                        }
                    }
                    return bytesRead
                }
            }
        }
    }
}
