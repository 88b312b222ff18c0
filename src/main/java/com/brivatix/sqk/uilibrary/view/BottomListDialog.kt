/*
 * Bottom sheet that lists strings in a RecyclerView with dividers and a cancel button, reports the
 * tapped row's position to an OnItemClickListener, then dismisses. The list is fixed when the
 * dialog is built, by the constructor or the Builder, and is handed to the adapter each time the
 * view is created; onDestroyView empties it again. Instances made with the no-argument constructor
 * show an empty list and report nothing.
 */
package com.brivatix.sqk.uilibrary.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivatix.sqk.uilibrary.R

class BottomListDialog constructor(
        manager: FragmentManager?,
        private val items: ArrayList<String>,
        private val onItemClickListener: OnItemClickListener?
) : BasicBottomDialogFragment(manager), BaseQuickAdapter.OnItemClickListener {

    /**
     * The framework recreates the dialog with this after a rotation or a process restore; it has
     * no items nor listener then.
     */
    constructor() : this(null, arrayListOf(), null)

    /**
     * One adapter per dialog instance, kept across view recreation and bound to the new
     * RecyclerView in onViewCreated.
     */
    private val mBottomListAdapter = BottomListAdapter()

    override fun onLayout() = R.layout.dialog_bottom_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view)?.setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager =
                LinearLayoutManager(context!!.applicationContext)
        val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(context!!, R.drawable.custom_divider)!!)
        }
        view.findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(decoration)
        view.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = mBottomListAdapter
        // The dialog itself handles row clicks, so onItemClick below receives every tap.
        mBottomListAdapter.onItemClickListener = this

        view.findViewById<AppCompatButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        mBottomListAdapter.setNewData(items)
    }

    override fun onDestroyView() {
        // Clearing the data before the view is torn down leaves the adapter without rows until
        // onViewCreated supplies the items again.
        mBottomListAdapter.setNewData(null)
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // position is the adapter index, so it indexes the items list that was passed in: for
        // items [a, b, c], tapping b reports 1.
        onItemClickListener?.onItemClick(this, position)
        dismiss()
    }

    interface OnItemClickListener {
        fun onItemClick(dialog: BottomListDialog, position: Int)
    }

    class Builder(private val manager: FragmentManager) {
        /**
         * Defaults to an empty list and no listener, so create() without any setters gives a
         * dialog that lists nothing and can only be closed.
         */
        private var items = arrayListOf<String>()
        private var onItemClickListener: OnItemClickListener? = null

        fun setItems(items: ArrayList<String>) = this.also {
            this.items = items
        }

        fun setOnItemClickListener(listener: OnItemClickListener) = this.also {
            onItemClickListener = listener
        }

        fun create() = BottomListDialog(manager, items, onItemClickListener)
    }

    private class BottomListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dialog_bottom_list) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.getView<TextView>(R.id.tv_item_title)?.text = item
        }
    }
}
