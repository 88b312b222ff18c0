/*
 * Acts as the launch screen and routes the user to the guide page or the home page. onCreate first
 * drops a duplicate launcher instance, then asks XPermissionsManager for READ_PHONE_STATE with
 * request code 0, with this activity as the listener. On grant, the stored session id decides the
 * route: a non-empty id fetches the config and then opens MainActivity, and an empty one opens
 * GuideActivity. On denial, a dialog offers to close or to ask again, and asking again re-enters
 * the same check. Each route ends by finishing this activity.
 */
package com.brivatix.sqk.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle

import com.brivatix.sqk.R
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.ConfigInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.builder.GetConfigParamsBuilder
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.uilibrary.view.BasicDialog
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener

class SplashActivity : BaseActivity(), OnRequestPermissionsListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher MAIN intent that reaches an activity which is not the task root means the app
        // is already running, so this copy closes and the existing task comes forward.
        if (!isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (intent.action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        setContentView(R.layout.activity_splash)

        getReadPhoneStatePermission()
    }

    override fun onCheckLogin(): Boolean {
        return false
    }
    private fun getReadPhoneStatePermission() {
        XPermissionsManager.checkPermissions(0, arrayListOf(Manifest.permission.READ_PHONE_STATE), this)
    }

    override fun onPermissionsAuthorized(requestCode: Int, permissions: ArrayList<String>) {
        // The session id alone decides the route; an id of null or "" counts as logged out.
        val sessionid = LoginCache.getInstance(applicationContext).sessionId
        if (!sessionid.isNullOrEmpty()) {
            RetrofitManager.getConfig(
                applicationContext,
                GetConfigParamsBuilder(applicationContext).build()
            ).subscribe(object : MyObserver<BaseResponse<ConfigInfo>>() {
                override fun onSuccess(t: BaseResponse<ConfigInfo>) {
                }

                override fun onFail(e: Throwable) {
                }

                // Navigation hangs only on onFinish, because the success and failure callbacks
                // take no action here.
                override fun onFinish() {
                    super.onFinish()
                    enterHomePage()
                }
            })
        } else {
            enterLoginPage()
        }
    }

    override fun onPermissionsNoAuthorization(requestCode: Int, lacksPermissions: ArrayList<String>) {
        // The left button closes the splash; the right button reruns the permission request, so a
        // denial can loop back here.
        BasicDialog.Builder(this)
            .setTitle("请授予必要权限")
            .setLeftButton("关闭") { _, _ ->
                finish()
            }
            .setRightButton("授权") { _, _ ->
                getReadPhoneStatePermission()
            }.create()
            .show()
    }

    private fun enterLoginPage() {
        // The false flag is passed to GuideActivity as it stands.
        GuideActivity.startActivity(this@SplashActivity, false)
        finish()
    }

    private fun enterHomePage() {
        MainActivity.startActivity(this@SplashActivity)
        finish()
    }
}
