/*
 * Builds the login parameters from a phone number and a password, with no session added.
 */
package com.brivatix.sqk.network.builder

class LoginParamsBuilder : ParamBuilder() {

    fun putPhoneNumber(phoneNumber: String?): LoginParamsBuilder {
        // The phone number is stored under the PARAM_NAME key.
        putParam(ParamsEnum.PARAM_NAME, phoneNumber)
        return this
    }

    fun putPassword(password: String?): LoginParamsBuilder {
        putParam(ParamsEnum.PARAM_PASSWORD, password)
        return this
    }

}
