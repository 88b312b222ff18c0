/*
 * Lets a logged-in user type a meeting ID, looks the meeting up on the server, and opens
 * MeetingActivity as a non-anchor participant. The meeting must be live and camera and microphone
 * access must be granted. The ID is checked locally first, then sent through
 * RetrofitManager.searchMeeting. The reply's data status decides between a toast and the
 * permission request. Only a granted permission callback starts the meeting screen, carrying the
 * same ID the search used.
 */
package com.brivatix.sqk.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.MeetingInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.MeetingParamsBuilder
import com.brivatix.sqk.uilibrary.util.AnimationHelper
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener
import kotlinx.android.synthetic.main.activity_enter_meeting.*
import org.jetbrains.anko.startActivity

/**
 * 输入会议id，主动搜索加入会议
 */
class EnterMeetingActivity : BaseActivity() {
    companion object {
        /**
         * Starts the screen with no extras, so the ID always comes from the text field.
         */
        fun start(context: Context) {
            context.startActivity<EnterMeetingActivity>()
        }
    }

    /**
     * Answers true to BaseActivity's login check, unlike the visitor, guide and web view screens,
     * which answer false.
     */
    override fun onCheckLogin(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_enter_meeting)
        setNavigationBarColor(Color.parseColor("#242A37"))

        ib_close?.setOnClickListener {
            // 点击返回
            finish()
        }
    }

    /**
     * 获取会议ID
     */
    private fun getMeetingID(): String {
        // Trims the input, so an ID of only spaces counts as empty: "  " becomes "" and
        // enterMeeting rejects it.
        return et_meeting_id.text.toString().trim()
    }

    /**
     * 进入会议
     */
    fun enterMeeting(view: View) {
        // An empty ID is stopped here with a shake, a 100 ms vibration and a toast, so no search
        // request is sent.
        val meetingID = getMeetingID()
        if (TextUtils.isEmpty(meetingID)) {
            // 没有填写ID
            AnimationHelper.getInstance(applicationContext).shakeView(et_meeting_id)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            FastToast.show(applicationContext, "请输入参会ID")
            return
        }

        // 搜索会议
        RetrofitManager.searchMeeting(
            applicationContext,
            MeetingParamsBuilder(applicationContext)
                .putMeetId(meetingID)
                .build()
        ).subscribe(object : MyObserver<BaseResponse<MeetingInfo>>(mLoading) {
            // A SUCCESS reply still needs its data status checked. Any other status shows the
            // server's errorStr.
            override fun onSuccess(t: BaseResponse<MeetingInfo>) {
                when (t.status) {
                    ResponseStatus.SUCCESS -> {
                        // Null data, or any status other than "0" or "1" (for example "2"), falls
                        // to the else branch and shows the not-found toast.
                        when (t.data?.status) {
                            // 未开始
                            "0" -> FastToast.show(applicationContext, "会议未开始")

                            // 直播中
                            "1" -> {
                                // 检查权限后进入会议
                                XPermissionsManager.checkPermissions(
                                    0,
                                    arrayListOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                                    object : OnRequestPermissionsListener {
                                        // meetingID is captured from the outer call, so the
                                        // meeting opens with the ID that was searched even if the
                                        // field changed meanwhile.
                                        override fun onPermissionsAuthorized(requestCode: Int, permissions: java.util.ArrayList<String>) {
                                            // 权限已通过，进入会议
                                            startActivity(
                                                Intent(this@EnterMeetingActivity, MeetingActivity::class.java)
                                                    .putExtra(MeetingActivity.KEY_ID, meetingID)
                                                    .putExtra(MeetingActivity.KEY_IS_ANCHOR, false)
                                            )
                                        }

                                        // On refusal nothing is shown and the user stays on this
                                        // screen.
                                        override fun onPermissionsNoAuthorization(requestCode: Int, lacksPermissions: java.util.ArrayList<String>) {
                                            // 权限未通过，直接return
                                            return
                                        }
                                    }
                                )
                            }

                            else -> FastToast.show(applicationContext, "会议不存在")
                        }
                    }
                    else -> {
                        FastToast.show(applicationContext, t.errorStr)
                    }
                }
            }

            // Request failures land here rather than in onSuccess, and only a generic retry toast
            // is shown.
            override fun onFail(e: Throwable) {
                e.printStackTrace()
                FastToast.show(applicationContext, "搜索异常，请稍后重试。")
            }
        })
    }
}
