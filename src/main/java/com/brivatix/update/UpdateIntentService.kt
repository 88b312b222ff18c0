package com.brivatix.update

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import com.brivatix.update.converter.CustomGsonConverterFactory
import com.brivatix.update.download.DownloadUtils
import com.brivatix.update.download.JsDownloadListener
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File

/**
 * Asks the update host whether a newer version exists and, if so, downloads it, showing the
 * progress and the result in a notification.
 */
class UpdateIntentService : IntentService("UpdateIntentService") {

    companion object {
        private const val EXTRA_VERSION_CODE = "extra_version_code"
        private const val EXTRA_VERSION_NAME = "extra_version_name"
        private const val CHANNEL_ID = "app_update"
        /**
         * One fixed id, so every stage replaces the same notification instead of adding another.
         */
        private const val NOTIFICATION_ID = 0x55a1

        /**
         * The system property "brivatix.server" replaces the update host, e.g.
         * "http://127.0.0.1:8080/"; it must end with a slash. It is read on every check.
         */
        private val UPDATE_HOST: String
            get() = System.getProperty("brivatix.server") ?: "https://update.service.example/"

        /**
         * @param versionCode the running build's version code; only a higher one is downloaded
         * @param versionName the running build's version name
         */
        fun startUpdateIntentService(context: Context, versionCode: Int, versionName: String) {
            val intent = Intent(context, UpdateIntentService::class.java)
            intent.putExtra(EXTRA_VERSION_CODE, versionCode)
            intent.putExtra(EXTRA_VERSION_NAME, versionName)
            context.startService(intent)
        }
    }

    /**
     * Runs on the service's worker thread, so the check may block. The download itself goes on in
     * the background after this returns.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        // A missing extra counts as 0, so any published numeric code above 0 is downloaded.
        val versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0)
        val versionName = intent.getStringExtra(EXTRA_VERSION_NAME) ?: ""

        // Read once, so the check and the download go to the same host even if the property
        // changes meanwhile.
        val updateHost = UPDATE_HOST
        // Retrofit rejects a base url whose path doesn't end with a slash.
        val retrofit = Retrofit.Builder().baseUrl(updateHost)
            .addConverterFactory(CustomGsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        // A failed check is only printed; the app goes on with the running version.
        val dataInfo = try {
            retrofit.create(UpdateRetrofitMethods::class.java)
                .checkUpdate(versionCode, versionName)
                .blockingFirst()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // numericVersionCode is -1 for a missing or non-numeric code, which is never newer.
        val versionInfo = dataInfo.versionInfo ?: return
        if (versionInfo.numericVersionCode <= versionCode) {
            return
        }
        val installUrl = versionInfo.installUrl
        if (installUrl.isNullOrEmpty()) {
            return
        }

        // The external dir is null while shared storage is unavailable; the internal files dir is
        // used then.
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: filesDir
        // Named by version, e.g. update_42.apk, so downloading the same version again overwrites
        // the file.
        val file = File(dir, "update_" + versionInfo.versionCode + ".apk")
        // The title shows versionStr, else the raw versionCode, else nothing.
        val versionStr = versionInfo.versionStr ?: versionInfo.versionCode ?: ""
        DownloadUtils(updateHost, NotificationDownloadListener(applicationContext, versionStr, file))
            .download(installUrl, file)
    }

    /**
     * Keeps one notification up to date with the download. It holds the application context, since
     * the download outlives this service.
     */
    private class NotificationDownloadListener(
        private val context: Context,
        private val versionStr: String,
        private val file: File
    ) : JsDownloadListener {

        private val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist from API 26; creating one with an existing id keeps a single
                // channel. Low importance keeps progress updates silent.
                notificationManager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW)
                )
            }
        }

        override fun onStartDownload() {
            notify(
                builder(android.R.drawable.stat_sys_download, "正在下载新版本 $versionStr")
                    .setProgress(100, 0, false)
                    .setOngoing(true)
            )
        }

        override fun onProgress(progress: Int) {
            notify(
                builder(android.R.drawable.stat_sys_download, "正在下载新版本 $versionStr")
                    .setContentText("$progress%")
                    .setProgress(100, progress, false)
                    .setOngoing(true)
            )
        }

        /**
         * Auto-cancel: the finished or failed notice goes away when the user taps it.
         */
        override fun onFinishDownload() {
            notify(
                builder(android.R.drawable.stat_sys_download_done, "新版本 $versionStr 已下载")
                    .setContentText("安装包：" + file.absolutePath)
                    .setAutoCancel(true)
            )
        }

        override fun onFail(errorInfo: String) {
            notify(
                builder(android.R.drawable.stat_notify_error, "新版本 $versionStr 下载失败")
                    .setContentText(errorInfo)
                    .setAutoCancel(true)
            )
        }

        @Suppress("DEPRECATION")
        private fun builder(icon: Int, title: String): Notification.Builder {
            // From API 26 a notification needs a channel; the older constructor is used below
            // that.
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(context, CHANNEL_ID)
            } else {
                Notification.Builder(context)
            }
            return builder.setSmallIcon(icon).setContentTitle(title)
        }

        private fun notify(builder: Notification.Builder) {
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }
}
