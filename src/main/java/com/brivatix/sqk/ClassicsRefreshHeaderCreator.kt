/*
 * Sets the app-wide default pull-to-refresh header for SmartRefreshLayout. Each layout gets
 * transparent and dark-gray primary colors and a classic header.
 */
package com.brivatix.sqk

import android.content.Context

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

internal object ClassicsRefreshHeaderCreator : DefaultRefreshHeaderCreator {

    /**
     * Builds a new ClassicsHeader on every call. Nothing is cached between layouts.
     */
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): ClassicsHeader {
        //这里设置背景色
        layout.setPrimaryColorsId(android.R.color.transparent, android.R.color.darker_gray)
        //指定为经典Header
        return ClassicsHeader(context)
    }
}
