/*
 * Builds paged list request parameters: construction adds the cached session id and a fixed page
 * size of 10, and putPage adds the page number.
 */
package com.brivatix.sqk.network.builder

import android.content.Context
import com.brivatix.sqk.network.cache.LoginCache

/**
 * 列表请求相关参数
 */
class RequestListParamsBuilder(context: Context) : ParamBuilder() {

    companion object {
        private const val PAGE_SIZE = 10
    }

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
        putParam(ParamsEnum.PARAM_PAGE_NUM, PAGE_SIZE.toString())
    }

    /**
     * @param page 列表页码
     */
    fun putPage(page: Int?): RequestListParamsBuilder {
        // Kotlin turns a null page into the text null.
        putParam(ParamsEnum.PARAM_PAGE, page.toString())
        return this
    }
}
