/*
 * Handles app startup and tracks the foreground activity by its simple class name. The init block
 * registers the refresh header before onCreate runs. onCreate then sets up the cache, share logo,
 * sharing helpers, permissions, crash reporting and logging. EVSdk is set up separately through
 * initEvSDk. The companion records the current activity for isTop checks.
 */
package com.brivatix.sqk

import android.app.Activity

import androidx.multidex.MultiDexApplication

import com.brivatix.sdk.core.EVSdk
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.utils.FileUtil
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.qqhelper.QQHelper
import com.kongqw.wechathelper.WeChatHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport

import java.io.File

class MyApplication : MultiDexApplication() {

    /**
     * Runs at construction, before onCreate, so the header creator is registered before any
     * activity builds a layout.
     */
    init {
        // 设置 SmartRefreshLayout 默认的刷新头
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(ClassicsRefreshHeaderCreator)

    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other setup steps. getApplication throws
        // UninitializedPropertyAccessException if it is read before this line.
        application = this
        FileUtil.checkCacheDir()
        // 检查app logo是否存在，不存在则拷贝过来
        val logoFile = File(FileUtil.SHARE_LOGO)
        // The asset is copied only when the file is missing, and an existing logo is kept.
        if (!logoFile.exists()) {
            FileUtil.copyAssetsFiles(this, "app_logo.png", FileUtil.SHARE_LOGO)
        }
        // QQ 分享 初始化
        QQHelper.init(true)

        // 微信分享 初始化
        WeChatHelper.getInstance(applicationContext).init(false)

        // 权限请求初始化
        val context = this.applicationContext
        XPermissionsManager.init(this)

        // 奔溃监控
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false)

        // 日志
        Logger.init(false)
    }

    /**
     * 初始化 EVSdk
     */
    fun initEvSDk(userID: String) {
        EVSdk.init(this, "YOUR_APP_ID", "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY", userID)
    }

    companion object {

        private var currentActivity: String? = null

        /**
         * 当前 activity
         *
         * @param activity
         */
        @Synchronized
        fun setCurrentActivity(activity: Activity) {
            val activityName = activity.javaClass.simpleName
            Logger.i("currentActivity = $activityName")
            MyApplication.currentActivity = activityName
        }

        /**
         * 清除当前 activity
         *
         * @param activity
         */
        @Synchronized
        fun clearCurrentActivity(activity: Activity) {
            val activityName = activity.javaClass.simpleName
            // Clears only if this activity is still the recorded one, so a late clear from an
            // older activity does not erase a newer name.
            if (MyApplication.currentActivity == activityName) {
                MyApplication.currentActivity = null
            }
        }

        // 指定页面显示
        fun isTop(activity: String): Boolean {
            return currentActivity == activity
        }

        /**
         * MyApplication
         */
        lateinit var application: MyApplication

        @JvmName("getMyApplication")
        fun getApplication(): MyApplication = application
    }
}
