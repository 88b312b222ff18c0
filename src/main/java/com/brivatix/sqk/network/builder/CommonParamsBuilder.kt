/*
 * Parameter builder in which the caller passes the session explicitly instead of reading it from
 * the cache.
 */
package com.brivatix.sqk.network.builder

class CommonParamsBuilder : ParamBuilder() {

    fun putSession(session: String?): CommonParamsBuilder {
        putParam(ParamsEnum.PARAM_SESSION, session)
        return this
    }

}
