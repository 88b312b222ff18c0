/*
 * Builds the join parameters with a fixed appid and device and no session; the channel and user id
 * are added by chained calls under raw string keys.
 */
package com.brivatix.sqk.network.builder

class JoinStudioParamsBuilder : ParamBuilder() {

    init {
        putParam("appid", "YOUR_APP_ID")
        putParam("device", "android")
    }

    fun putChannel(channel: String?): JoinStudioParamsBuilder {
        putParam("channel", channel)
        return this
    }

    fun putUserId(userid: String?): JoinStudioParamsBuilder {
        putParam("userid", userid)
        return this
    }
}
