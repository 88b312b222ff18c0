package com.brivatix.sqk.uilibrary.view

import com.brivatix.sqk.uilibrary.R

/**
 * 列表加载更多
 *
 * The footer shown while a list loads its next page, with the "loading", "failed, tap to retry"
 * and "no more data" states of view_load_more.
 */
class LoadMoreView : com.chad.library.adapter.base.loadmore.LoadMoreView() {

    /**
     * Each id below must name a view in this layout; the library shows the one that matches the
     * current state.
     */
    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
