package com.brivatix.update.download

/**
 * Progress of one download. JsDownloadInterceptor reports start, progress and end of the body;
 * DownloadUtils reports failures of the request and of writing the file.
 */
interface JsDownloadListener {

    fun onStartDownload()

    /**
     * @param progress percent of the body read so far, 0 to 100
     */
    fun onProgress(progress: Int)

    /**
     * Called once, when the end of the body is first read.
     */
    fun onFinishDownload()

    fun onFail(errorInfo: String)
}
