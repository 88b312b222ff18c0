/*
 * Chooses between the main screen and a pre-login choice by whether a session ID is stored in
 * Preferences. With no session it shows the guide layout, whose two buttons lead to LoginActivity
 * or to the visitor join screen. Otherwise it starts MainActivity without inflating any layout.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brivatix.sqk.R
import com.brivatix.sqk.db.Preferences
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * 引导页，如果已经登录则直接跳转到[MainActivity]；否则显示引导界面，可跳转到[LoginActivity]登录，或通过[EnterMeetingVisitorActivity]以游客身份入会
 */
class GuideActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun startActivity(context: Context, clearTask: Boolean = false) {
            val intent = Intent(context, GuideActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both are set to start this screen alone in a new task.
            if (clearTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sessionId = Preferences.getInstance().sessionId
        // Null and empty session IDs are treated alike. The click listeners are set only in this
        // branch because the buttons exist only after this layout is inflated.
        if (sessionId.isNullOrEmpty()) {
            // 没有session，则显示引导界面
            setContentView(R.layout.activity_guide)
            tvEnterMeeting.setOnClickListener(this)
            tvLogin.setOnClickListener(this)
        } else {
            // 跳转到主界面
            MainActivity.startActivity(this@GuideActivity)
        }
    }

    override fun onCheckLogin(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvEnterMeeting -> enterMeeting()
            R.id.tvLogin -> login()
        }
    }

    private fun login() {
        // 跳转到登录界面
        LoginActivity.startActivity(this@GuideActivity)
    }

    // 输入参会ID进入会议
    private fun enterMeeting() {
        EnterMeetingVisitorActivity.start(this@GuideActivity)
    }
}
