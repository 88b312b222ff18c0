/*
 * Builds the parameters for editing an existing live room. The constructor adds the cached session
 * and a fixed live_frame_type of "0" to every request, and chained setters add the target vid and
 * the fields to change. Each setter returns the builder so the calls can be chained.
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.cache.LoginCache

/**
 * description：编辑直播间信息所需参数
 */
class EditLiveInfoParamsBuilder(context: Context) : ParamBuilder() {
    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
        // This key is a raw string literal rather than a ParamsEnum entry, so changes to that enum
        // do not affect it.
        putParam("live_frame_type", "0") // 直播间类型标识
    }

    fun putVid(vid: String?): EditLiveInfoParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_VID, vid)
        return this
    }

    fun putTitle(title: String?): EditLiveInfoParamsBuilder {
        putParam(ParamsEnum.PARAM_TITLE, title)
        return this
    }

    fun putCover(cover: String?): EditLiveInfoParamsBuilder {
        putParam(ParamsEnum.PARAM_COVER, cover)
        return this
    }

    fun putAddress(address: String?): EditLiveInfoParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_ADDRESS, address)
        return this
    }

    fun putStartTime(startTime: String?): EditLiveInfoParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_START_TIME, startTime)
        return this
    }

    fun putEndTime(endTime: String?): EditLiveInfoParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_END_TIME, endTime)
        return this
    }

}
