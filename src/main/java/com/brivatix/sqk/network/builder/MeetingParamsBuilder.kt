/*
 * Builds the parameters for meeting calls such as joining, leaving, starting and ending, seeding
 * the cached session at construction. Actions and statuses take enums and send their code strings,
 * so MeetAction.JOIN adds "1" and MeetStatus.END adds "0".
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.bean.enums.MeetAction
import com.brivatix.sqk.network.bean.enums.MeetStatus
import com.brivatix.sqk.network.cache.LoginCache

/**
 * description：用户参与观看，上麦，下麦发起连麦，结束连麦参数
 *
 */
class MeetingParamsBuilder(context: Context) : ParamBuilder() {

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
    }

    /**
     * Drops the session the constructor added, for requests sent without one; because init always
     * seeds the session, it can only be removed by calling this afterwards.
     */
    fun excludeSession(): MeetingParamsBuilder {
        removeParam(ParamsEnum.PARAM_SESSION)
        return this
    }

    fun putMeetId(meetId: String?): MeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_MEETING_ID, meetId)
        return this
    }

    fun putNickName(nickName: String?): MeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_NICK_NAME, nickName)
        return this
    }

    fun putMeetAction(meetAction: MeetAction): MeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_MEET_ACTION, meetAction.action)
        return this
    }

    fun putMeetStatus(meetStatus: MeetStatus): MeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_MEET_STATUS, meetStatus.status)
        return this
    }

    fun putUid(uid: String?): MeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_USER_ID, uid)
        return this
    }

}
