package com.brivatix.sqk.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import com.brivatix.sqk.MyApplication
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.event.InvalidLogin
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.uilibrary.view.BasicDialog
import com.brivatix.sqk.uilibrary.view.Loading
import com.jaeger.library.StatusBarUtil
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base for screens that may require a session. Subclasses decide via onCheckLogin whether a
 * missing session sends the user to login before any setup runs.
 */
abstract class BaseActivity: AppCompatActivity() {

    companion object {
        const val REQUEST_CODE_CAMERA = 0x0001
        const val REQUEST_CODE_IMAGE = 0x0002
    }

    protected var mLoading: Loading? = null

    abstract fun onCheckLogin(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate so the layout extends under the status bar
        // from the first frame.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        // When the check fails the method returns early, so EventBus registration and mLoading are
        // skipped; onDestroy must tolerate both being absent.
        if (onCheckLogin()) {
            if (LoginCache.getInstance(applicationContext).sessionId.isNullOrEmpty()) {
                finish()
                LoginActivity.startActivity(this, true)
                return
            }
        }
        EventBus.getDefault().register(this)
        StatusBarUtil.setDarkMode(this)
        mLoading = Loading(this)
    }

    override fun onDestroy() {
        if (true == mLoading?.isShowing) {
            mLoading?.dismiss()
        }
        // Nulled so a dismissed dialog is not kept alive by this activity reference after
        // destruction.
        mLoading = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        MyApplication.setCurrentActivity(this)
    }

    override fun onPause() {
        MyApplication.clearCurrentActivity(this)
        super.onPause()
    }

    /**
     * Any InvalidLogin event posted while this activity is registered opens the login screen on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshLiveListEvent(event: InvalidLogin) {
        LoginActivity.startActivity(this, true)
    }

    fun setNavigationBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = color
        }
    }

    protected fun callHelper() {
        BasicDialog.Builder(this).setTitle("拨打客服电话：%s".format("400-000-0000")).setRightButton { _, _ ->
            val permissions = ArrayList<String>().apply {
                add(Manifest.permission.CALL_PHONE)
            }
            // The call is placed only after CALL_PHONE is granted; on denial the user is told to
            // grant it and retry.
            XPermissionsManager.checkPermissions(0, permissions, object : OnRequestPermissionsListener {
                override fun onPermissionsAuthorized(requestCode: Int, permissions: ArrayList<String>) {
                    startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:400-000-0000")))
                }

                override fun onPermissionsNoAuthorization(requestCode: Int, lacksPermissions: ArrayList<String>) {
                    FastToast.show(applicationContext, "请授权通过后再次尝试拨打客服电话。")
                }
            })
        }.create().show()
    }

}
