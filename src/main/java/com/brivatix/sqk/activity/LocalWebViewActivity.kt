/*
 * Shows a bundled HTML page chosen by a LocalWebViewType passed in the launching intent, with the
 * type's title in the header. If the type is missing, the screen closes at once.
 */
package com.brivatix.sqk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brivatix.sqk.R
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_local_web_view.*
import java.io.Serializable

/**
 * 显示本地web页面
 */
class LocalWebViewActivity : BaseActivity() {
    companion object {
        private const val EXTRA_LOCAL_WEB_VIEW_TYPE = "EXTRA_LOCAL_WEB_VIEW_TYPE"

        fun startActivity(activity: Activity, localWebViewType: LocalWebViewType) {
            activity.startActivity(Intent(activity, LocalWebViewActivity::class.java)
                .putExtra(EXTRA_LOCAL_WEB_VIEW_TYPE, localWebViewType))
        }
    }

    /**
     * Serializable so a constant can travel as an intent extra and be read back with
     * getSerializableExtra. Each constant pairs a header title with a local file URL.
     */
    enum class LocalWebViewType(val title: String, val url: String) : Serializable {
        USER_SERVICE_AGREEMENT("服务协议", "file:////android_asset/html/user_service.html"),
    }

    // 网页类型
    private var mLocalWebViewType: LocalWebViewType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_local_web_view)

        StatusBarUtil.setLightMode(this)

        ib_close.setOnClickListener {
            finish()
        }

        // 获取网页类型
        val localWebViewType = intent.getSerializableExtra(EXTRA_LOCAL_WEB_VIEW_TYPE) as LocalWebViewType?
        if (localWebViewType == null) {
            // finish() does not end onCreate, so the return is needed to skip setting the title
            // and loading a null URL.
            finish()
            return
        }
        mLocalWebViewType = localWebViewType
        // 设置标题
        tv_title.text = mLocalWebViewType?.title
        web_view.loadUrl(mLocalWebViewType?.url)
    }

    /**
     * Answers false to BaseActivity's login check, like the guide and visitor screens.
     */
    override fun onCheckLogin(): Boolean {
        return false
    }
}
