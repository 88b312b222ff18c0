/*
 * Presets SmartRefreshLayout with pull-to-refresh and overscroll drag on, load-more off, a 0.4
 * drag rate and a rebound duration of 200.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RefreshView(context: Context, attrs: AttributeSet?) : SmartRefreshLayout(context, attrs) {

    init {
        setDragRate(0.4f)
        // 是否启用下拉刷新功能
        setEnableRefresh(true)
        // 是否启用上拉加载功能
        setEnableLoadMore(false)
        // 是否启用越界拖动（仿苹果效果）
        setEnableOverScrollDrag(true)
        setReboundDuration(200)
    }
}
