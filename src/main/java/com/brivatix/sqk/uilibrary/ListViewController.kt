/*
 * Drives a paged list screen. Subclasses supply the refresh layout, RecyclerView, adapter and
 * listeners through the interface hooks. This class wires those parts together and moves one
 * shared empty view between loading, empty and error states. Callers report each refresh or
 * load-more outcome through the set methods. A full page of PAGE_ROWS turns load-more on, and a
 * shorter load-more page ends it.
 */
package com.brivatix.sqk.uilibrary

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.brivatix.sqk.uilibrary.interfaces.IListViewControllerInterface
import com.brivatix.sqk.uilibrary.view.EmptyView
import com.brivatix.sqk.uilibrary.view.RefreshView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 *
 * 列表状态页面控制器
 */
abstract class ListViewController<T>(context: Context): IListViewControllerInterface<T> {

    private val mEmptyView: EmptyView = EmptyView(context)

    companion object {
        // A page is full only at exactly this many items; that count decides whether load-more
        // starts or continues.
        private const val PAGE_ROWS = 10
    }

    /**
     * init() runs from the superclass constructor, so subclass hooks are called before the
     * subclass's own properties are initialized and may see them as null.
     */
    init {
        init()
    }

    fun init() {
        mEmptyView.setStatus(this.onEmptyViewStatus())
        this.onRefreshView()?.setOnRefreshListener(this.onRefreshListener())

        this.onRecyclerView()?.let { recyclerView ->
            recyclerView.setHasFixedSize(true)
            // Reverse layout builds a vertical grid with reverseLayout set to true, so items are
            // laid out from the bottom.
            recyclerView.layoutManager = if (onReverseLayout()) {
                GridLayoutManager(recyclerView.context, onSpanCount(), RecyclerView.VERTICAL, true)
            } else {
                GridLayoutManager(recyclerView.context, onSpanCount())
            }
            val adapter = this.onAdapter()
            // Once attached to the adapter, the shared empty view reflects every later status
            // change inside the list.
            adapter?.let {
                it.setEmptyView(mEmptyView)
            }
            recyclerView.adapter = adapter
        }
    }

    /**
     * 手动触发刷新，并显示加载中状态
     */
    fun autoRefresh() {
        mEmptyView.visibility = View.VISIBLE
        mEmptyView.setStatus(EmptyView.EmptyStatus.STATUS_LOADING)
        // The listener is invoked directly, so data loads without a pull gesture while the empty
        // view shows loading.
        onRefreshListener()?.onRefresh(onRefreshView() as RefreshLayout)
    }

    fun getData(): List<T>? {
        return onAdapter()?.data
    }

    fun getItem(position: Int): T? {
        return onAdapter()?.getItem(position)
    }

    /**
     * 清空列表数据
     */
    fun clearData() {
        onAdapter()?.setNewData(null)
        mEmptyView.visibility = View.VISIBLE
        mEmptyView.setStatus(this.onEmptyViewStatus())
    }

    override fun onEmptyViewStatus(): EmptyView.EmptyStatus {
        return EmptyView.EmptyStatus.STATUS_NO_LIVE
    }

    override fun onEmptyViewClickable(): Boolean {
        return false
    }

    override fun onErrorViewClickable(): Boolean {
        return false
    }

    override fun onSpanCount(): Int {
        return 2
    }

    override fun onReverseLayout(): Boolean {
        return false
    }

    override fun onRefreshListener(): OnRefreshListener? {
        return null
    }

    override fun setRefreshData(data: List<T>?, isReverseLayout: Boolean) {
        // Refresh and over-scroll are enabled only when items arrive; an empty result leaves the
        // current settings as they are.
        if (!data.isNullOrEmpty()) {
            this.onRefreshView()?.let { refreshView ->
                refreshView.setEnableRefresh(true)
                refreshView.setEnableOverScrollDrag(true)
            }
        }
        // In reverse layout, a non-empty result is appended to existing items. Otherwise the list
        // is replaced, so a null result clears it.
        if (isReverseLayout && !data.isNullOrEmpty()) {
            onAdapter()?.addData(data)
        } else {
            onAdapter()?.setNewData(data as MutableList<T>?)
        }

        // The page size picks the follow-up. Null or 0 shows the empty status, exactly 10 enables
        // load-more, and any other count, such as 7, leaves load-more setup untouched.
        when (data?.size) {
            null, 0 -> {
                mEmptyView.visibility = View.VISIBLE
                mEmptyView.setStatus(this.onEmptyViewStatus())
                if (this.onEmptyViewClickable()) {
                    // The retry click listener is only ever set here, never removed, so it stays
                    // after the list fills.
                    mEmptyView.setOnClickListener {
                        autoRefresh()
                    }
                }
            }
            PAGE_ROWS -> {
                onAdapter()?.setLoadMoreView(com.brivatix.sqk.uilibrary.view.LoadMoreView())
                onAdapter()?.setOnLoadMoreListener(onLoadMoreListener(), onRecyclerView())
            }
        }
        // The refresh is finished as a success even when the result was empty.
        this.onRefreshView()?.finishRefresh(true)
    }

    override fun setRefreshFail() {
        mEmptyView.visibility = View.VISIBLE
        mEmptyView.setStatus(EmptyView.EmptyStatus.STATUS_SERVER_ERROR)
        if (this.onErrorViewClickable()) {
            mEmptyView.setOnClickListener {
                autoRefresh()
            }
        }
        this.onRefreshView()?.finishRefresh(false)
    }

    /**
     * This differs from setRefreshFail only in that the empty view derives its status from the
     * throwable instead of always showing a server error.
     */
    override fun setRefreshError(throwable: Throwable) {
        mEmptyView.visibility = View.VISIBLE
        mEmptyView.setStatus(throwable)
        if (this.onErrorViewClickable()) {
            mEmptyView.setOnClickListener {
                autoRefresh()
            }
        }
        this.onRefreshView()?.finishRefresh(false)
    }

    override fun onLoadMoreListener(): BaseQuickAdapter.RequestLoadMoreListener? {
        return null
    }

    override fun setLoadMoreData(data: List<T>?) {
        if (null != data) {
            onAdapter()?.addData(data)
        }
        // Exactly 10 items means more may follow. Any other size, including null or 0, ends
        // loading; for example, 4 items call loadMoreEnd.
        when (data?.size) {
            PAGE_ROWS -> {
                onAdapter()?.loadMoreComplete()
            }
            else -> {
                onAdapter()?.loadMoreEnd()
            }
        }
    }

    override fun setLoadMoreFail() {
        onAdapter()?.loadMoreFail()
    }

    /**
     * The throwable is ignored, so an error ends load-more the same way a failure does.
     */
    override fun setLoadMoreError(throwable: Throwable) {
        onAdapter()?.loadMoreFail()
    }
}
