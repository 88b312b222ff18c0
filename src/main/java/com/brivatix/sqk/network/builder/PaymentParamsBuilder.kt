/*
 * Builds payment request parameters: construction adds the session id read from LoginCache at that
 * moment, then chained putUserId and putAmount add the user id and amount.
 */
package com.brivatix.sqk.network.builder

import android.content.Context
import com.brivatix.sqk.network.cache.LoginCache

/**
 * Description: 创建支付相关参数
 */
class PaymentParamsBuilder(context: Context) : ParamBuilder() {

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
    }

    fun putUserId(uid: String?): PaymentParamsBuilder {
        putParam(ParamsEnum.PARAM_USER_ID, uid)
        return this
    }

    fun putAmount(amount: String?): PaymentParamsBuilder {
        putParam(ParamsEnum.PARAM_RMB, amount)
        return this
    }
}
