/*
 * Builds the parameters for creating a meeting, seeding the session from the login cache at
 * construction and adding the name, cover and start time through chained calls.
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.cache.LoginCache

/**
 * description：创建连麦会议所需参数
 */
class CreateMeetingParamsBuilder(context: Context) : ParamBuilder() {

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
    }

    fun putMeetingName(meetingName: String?): CreateMeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_MEET_NAME, meetingName)
        return this
    }

    fun putCover(cover: String?): CreateMeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_COVER, cover)
        return this
    }

    /**
     * Uses the meeting start-time key, which is separate from the live-room start-time key used by
     * the live builders.
     */
    fun putStartTime(startTime: String?): CreateMeetingParamsBuilder {
        putParam(ParamsEnum.PARAM_MEETING_START_TIME, startTime)
        return this
    }

}
