/*
 * A bottom sheet showing share targets in a grid of spanCount columns. Builder gathers the column
 * count, the ShareItem list and a listener, and create() hands them to the constructor. The list
 * is given to a quick adapter when the view is created and detached from it when the view is
 * destroyed. Tapping a cell reports the dialog and the cell's position to the listener, then
 * dismisses.
 */
package com.brivatix.sqk.uilibrary.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivatix.sqk.uilibrary.R
import com.brivatix.sqk.uilibrary.bean.ShareItem

class ShareDialog(manager: FragmentManager?,
                  private val spanCount: Int,
                  private val items: ArrayList<ShareItem>,
                  private val onItemClickListener: OnItemClickListener?) :
    BasicBottomDialogFragment(manager), BaseQuickAdapter.OnItemClickListener {

    /**
     * The framework recreates the dialog with this after a rotation or a process restore; it has
     * no items nor listener then.
     */
    constructor() : this(null, 3, arrayListOf(), null)

    /**
     * The adapter lives as long as the dialog object, across any recreation of its view.
     */
    private val mBottomListAdapter = BottomShareListAdapter()

    override fun onLayout(): Int = R.layout.dialog_share

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            setHasFixedSize(true)
            // spanCount sets how many items share each row.
            layoutManager = GridLayoutManager(context.applicationContext, spanCount)
            adapter = mBottomListAdapter
            mBottomListAdapter.setOnItemClickListener(this@ShareDialog)
        }

        mBottomListAdapter.setNewData(items)
    }

    override fun onDestroyView() {
        mBottomListAdapter.setNewData(null)
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The listener is told before dismiss() runs; with none set, the tap only closes the
        // dialog.
        onItemClickListener?.onItemClick(this, position)
        dismiss()
    }


    private class BottomShareListAdapter : BaseQuickAdapter<ShareItem, BaseViewHolder>(R.layout.item_dialog_share_list, null) {

        override fun convert(helper: BaseViewHolder?, item: ShareItem?) {
            // An item without an icon leaves the image view unchanged, and a null title leaves the
            // text empty.
            item?.icon?.let {
                helper?.getView<ImageView>(R.id.iv_icon)?.setImageResource(it)
            }
            helper?.getView<TextView>(R.id.iv_title)?.text = item?.title
        }
    }

    class Builder(private val manager: FragmentManager) {
        //默认每行显示3列
        private var mSpanCount: Int = 3
        //存储显示的Item
        private var mItems = arrayListOf<ShareItem>()
        //列表点击监听
        private var mOnItemClickListener: OnItemClickListener? = null

        fun setSpanCount(spanCount: Int): Builder {
            mSpanCount = spanCount
            return this
        }

        /**
         * setItems keeps the caller's list itself, so a later addItem appends to the caller's
         * list, and the dialog receives that same list.
         */
        fun setItems(items: ArrayList<ShareItem>): Builder {
            this.mItems = items
            return this
        }

        fun addItem(item: ShareItem): Builder {
            this.mItems.add(item)
            return this
        }

        fun setOnItemClickListener(listener: OnItemClickListener): Builder {
            this.mOnItemClickListener = listener
            return this
        }

        fun create(): ShareDialog {
            return ShareDialog(manager, mSpanCount, mItems, mOnItemClickListener)
        }
    }

    /**
     * 分享监听Listener
     */
    interface OnItemClickListener {
        fun onItemClick(dialog: BasicBottomDialogFragment, position: Int)
    }
}
