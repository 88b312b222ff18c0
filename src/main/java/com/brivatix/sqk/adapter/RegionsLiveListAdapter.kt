/*
 * Lists at most five regions by viewer count, each with a label, a seek bar and a count.
 * setNewData sorts by watchCount from highest to lowest, so row 0 holds the largest count, which
 * convert saves in mMax to scale the other bars.
 */
package com.brivatix.sqk.adapter

import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivatix.sqk.R
import com.brivatix.sqk.network.bean.RegionInfo

import java.util.Collections

class RegionsLiveListAdapter :
    BaseQuickAdapter<RegionInfo, BaseViewHolder>(R.layout.item_region, null) {

    private var mMax = 0

    override fun getItemCount(): Int {
        return if (5 >= data.size) super.getItemCount() else 5
    }

    override fun convert(helper: BaseViewHolder?, item: RegionInfo?) {
        val watchnum = item?.watchCount ?: 0
        if (helper != null && helper.adapterPosition == 0) {
            mMax = watchnum
        }
        helper?.getView<TextView>(R.id.tv_region)?.text = item?.region
        helper?.getView<AppCompatSeekBar>(R.id.sb_region)?.apply {
            // A bar whose max is already positive gets mMax. With sorted counts 120 and 80, the
            // second row shows 80 of 120. This relies on row 0 being bound first.
            max = if (max <= 0) watchnum else mMax
            progress = watchnum
        }
        helper?.getView<TextView>(R.id.tv_region_count)?.text = String.format("%s人", item?.watch_usernum)
    }

    override fun setNewData(data: MutableList<RegionInfo>?) {
        Collections.sort(data) { o1, o2 -> o2.watchCount - o1.watchCount }
        super.setNewData(data)
    }
}
