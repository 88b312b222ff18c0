package com.brivatix.sqk.uilibrary.interfaces

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivatix.sqk.uilibrary.view.EmptyView
import com.brivatix.sqk.uilibrary.view.RefreshView
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * @Description: recyclerView初始化接口
 */
interface IListViewControllerInterface<T> {

    /** 设置 RecyclerView */
    fun onRecyclerView(): RecyclerView?

    /** 设置 RecyclerView.Adapter */
    fun onAdapter(): BaseQuickAdapter<T, BaseViewHolder>?

    /** 设置 RecyclerView.LayoutManager 列数*/
    fun onSpanCount() = 1

    /** 设置 RecyclerView.LayoutManager 是否需要逆向布局，默认false 从上到下*/
    fun onReverseLayout() = false

    /** 设置 RecyclerView.LoadMoreListener */
    fun onLoadMoreListener(): BaseQuickAdapter.RequestLoadMoreListener?

    /** 设置 EmptyView 状态 , 默认 [EmptyView.EmptyStatus.STATUS_NO_LIVE] */
    fun onEmptyViewStatus(): EmptyView.EmptyStatus = EmptyView.EmptyStatus.STATUS_NO_LIVE

    /** 设置 RefreshView */
    fun onRefreshView(): RefreshView?

    /** EmptyView 是否可点击重进 */
    fun onEmptyViewClickable() = false

    /** Error 是否可点击重进 */
    fun onErrorViewClickable() = false

    /** 设置 OnRefreshListener */
    fun onRefreshListener(): OnRefreshListener?

    /** 设置 RefreshData */
    fun setRefreshData(data: List<T>?,isReverseLayout:Boolean = false)

    /** 设置 RefreshException */
    fun setRefreshError(throwable: Throwable)

    /** 设置 RefreshError */
    fun setRefreshFail()

    /** 设置 LoadMoreData */
    fun setLoadMoreData(data: List<T>?)

    /** 设置 LoadMoreException */
    fun setLoadMoreError(throwable: Throwable)

    /** 设置 LoadMoreFail */
    fun setLoadMoreFail()


}
