/*
 * Lets a visitor who is not logged in join a meeting by giving a nickname and a meeting ID. Both
 * fields are trimmed and checked in order, name first, and the first empty one stops the flow with
 * a toast. joinMeeting then sends a tourist join request with the JOIN action. A successful reply
 * with data opens MeetingActivity flagged as visitor and non-anchor, passing the uid, avatar and
 * nickname from the reply.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.TouristJoinMeetingInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.MeetAction
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.MeetingParamsBuilder
import kotlinx.android.synthetic.main.activity_enter_meeting_no_login.*

/**
 * 游客入会
 */
class EnterMeetingVisitorActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private const val TAG = "LoginActivity"

        fun start(context: Context) {
            // Plain launch with no extras or flags.
            context.startActivity(Intent(context, EnterMeetingVisitorActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_enter_meeting_no_login)

        tvEnterMeeting.setOnClickListener(this)
    }

    // Only tvEnterMeeting is registered in onCreate, so clicks from any other id are ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvEnterMeeting -> enterMeeting()
        }
    }

    // Answers false to BaseActivity's login check. GuideActivity opens this screen when no session
    // is stored.
    override fun onCheckLogin(): Boolean {
        return false
    }

    // 进入会议
    private fun enterMeeting() {
        // The name is checked before the ID, so when both are empty the user sees only the name
        // error.
        val userName = et_user_name.text.toString().trim()
        if (TextUtils.isEmpty(userName)) {
            FastToast.show(applicationContext, getString(R.string.prompt_toast_meeting_name_error))
            return
        }

        val meetingId = etMeetingId.text.toString().trim()
        if (TextUtils.isEmpty(meetingId)) {
            FastToast.show(applicationContext, getString(R.string.prompt_toast_meeting_id_error))
            return
        }

        // 游客加入会议
        joinMeeting(meetingId, userName)
    }

    private fun joinMeeting(meetingId: String, nickName: String) {
        RetrofitManager.touristJoinMeeting(
                applicationContext,
                MeetingParamsBuilder(applicationContext)
                        .excludeSession()
                        .putMeetId(meetingId)
                        .putNickName(nickName)
                        .putMeetAction(MeetAction.JOIN)
                        .build()
        ).subscribe(object : MyObserver<BaseResponse<TouristJoinMeetingInfo>>(mLoading) {
            override fun onSuccess(t: BaseResponse<TouristJoinMeetingInfo>) {
                when (t.status) {
                    ResponseStatus.SUCCESS -> {
                        // A SUCCESS reply with null data does nothing: there is no toast and no
                        // navigation.
                        t.data?.let {
                            // 成功
                            FastToast.show(applicationContext, "加入会议成功")
                            // 跳转到会议界面
                            val intent = Intent(this@EnterMeetingVisitorActivity, MeetingActivity::class.java)
                            intent.putExtra(MeetingActivity.KEY_ID, meetingId)
                            intent.putExtra(MeetingActivity.KEY_IS_VISITOR, true)
                            intent.putExtra(MeetingActivity.KEY_IS_ANCHOR, false)
                            // A uid that is missing or not a whole number is passed as 0. For
                            // example, "42" gives 42, while "abc" or null gives 0.
                            intent.putExtra(MeetingActivity.KEY_UID, it.uid?.toIntOrNull() ?: 0)
                            intent.putExtra(MeetingActivity.KEY_AVATAR, it.avatar)
                            intent.putExtra(MeetingActivity.KEY_NICKNAME, it.nickname)
                            startActivity(intent)
                        }
                    }
                    else -> {
                        FastToast.show(applicationContext, t.errorStr)
                    }
                }
            }

            // A request failure shows a generic retry toast. The screen stays open with the
            // entered fields unchanged.
            override fun onFail(e: Throwable) {
                e.printStackTrace()
                FastToast.show(applicationContext, "加入会议异常，请稍后重试。")
            }
        })
    }
}
