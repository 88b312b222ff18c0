/*
 * Builds live-room control parameters: the cached session, the target vid and two on/off switches,
 * each added by a chained call.
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.cache.LoginCache

class LiveParamsBuilder(context: Context) : ParamBuilder() {

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
    }

    fun putVid(vid: String?): LiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_VID, vid)
        return this
    }

    /**
     * Booleans are sent as "1" for true and "0" for false, so isBannedSpeakAll(true) adds "1".
     */
    fun isBannedSpeakAll(isBannedSpeakAll: Boolean): LiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_BANNED_SPEAK_ALL, if (isBannedSpeakAll) "1" else "0")
        return this
    }

    fun isAllowVisitorChat(isAllowVisitorChat: Boolean): LiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_ALLOW_VISITOR_CHAT, if (isAllowVisitorChat) "1" else "0")
        return this
    }
}
