/*
 * Collects the parameters for a change-password request and seeds the session id from the login
 * cache when it is constructed. Each put call adds one field and returns the builder, so the calls
 * can be chained.
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.cache.LoginCache

/**
 * 修改密码。
 */
class ChangePasswordParamsBuilder(context: Context) : ParamBuilder(){

    init {
        // The session is read only once, here, so a builder created before the session changes
        // keeps the old value.
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
    }

    fun putOldPassword(oldPassword: String?): ChangePasswordParamsBuilder {
        putParam(ParamsEnum.PARAM_OLD_PASSWORD, oldPassword)
        return this
    }

    fun putNewPassword(newPassword: String?): ChangePasswordParamsBuilder {
        putParam(ParamsEnum.PARAM_NEW_PASSWORD, newPassword)
        return this
    }

    fun putConfirmPassword(confirmPassword: String?): ChangePasswordParamsBuilder {
        putParam(ParamsEnum.PARAM_CONFIRM_PASSWORD, confirmPassword)
        return this
    }
}
