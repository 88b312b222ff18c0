/*
 * Builds a fixed parameter set with no setters: the cached session plus a platform type of "3",
 * both added at construction.
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.cache.LoginCache

class GetConfigParamsBuilder(context: Context) : ParamBuilder() {

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
        putParam(ParamsEnum.PARAM_PLATFORM_TYPE, "3")
    }

}
