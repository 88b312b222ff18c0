/*
 * Collects registration parameters through chainable setters that pass values to putParam; unlike
 * the payment and list builders it adds no session itself, so callers supply one with putSession.
 */
package com.brivatix.sqk.network.builder

/**
 * Description: 注册相关参数
 */
class RegisterParamsBuilder : ParamBuilder() {

    fun putSession(session: String?): RegisterParamsBuilder {
        putParam("kk_s", session)
        return this
    }

    fun putPhoneNumber(phoneNumber: String?): RegisterParamsBuilder {
        putParam(ParamsEnum.PARAM_NAME, phoneNumber)
        return this
    }

    fun putImageCode(imageCode: String?): RegisterParamsBuilder {
        putParam(ParamsEnum.PARAM_IMAGE_CODE, imageCode)
        return this
    }

    fun putRegisterPhoneNumber(phoneNumber: String?): RegisterParamsBuilder {
        putParam(ParamsEnum.PARAM_PHONE, phoneNumber)
        return this
    }

    fun putSmsCode(smsCode: String?): RegisterParamsBuilder {
        putParam(ParamsEnum.PARAM_SMS_CODE, smsCode)
        return this
    }

    fun putPassword(password: String?): RegisterParamsBuilder {
        putParam(ParamsEnum.PARAM_PASSWORD, password)
        // The same password also fills the confirmation field, so the two always match.
        putParam(ParamsEnum.PARAM_REGISTER_CONFIRM_PASSWORD, password)
        return this
    }

    /**
     * Returns nothing, so it cannot sit inside a chain; the flag is sent as the text true.
     */
    fun agreeClause() {
        putParam(ParamsEnum.PARAM_CLAUSE, true.toString())
    }
}
