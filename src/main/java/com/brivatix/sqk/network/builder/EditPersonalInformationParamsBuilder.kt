/*
 * Builds the parameters for updating the nickname and avatar, with the session taken from the
 * login cache at construction and each setter returning the builder for chaining.
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.cache.LoginCache

class EditPersonalInformationParamsBuilder(context: Context) : ParamBuilder() {

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
    }

    fun putNickName(nickName: String?): EditPersonalInformationParamsBuilder {
        putParam(ParamsEnum.PARAM_NICK_NAME, nickName)
        return this
    }

    fun putAvatar(avatar: String?): EditPersonalInformationParamsBuilder {
        putParam(ParamsEnum.PARAM_AVATAR, avatar)
        return this
    }
}
