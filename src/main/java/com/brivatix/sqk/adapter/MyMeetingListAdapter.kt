/*
 * Fills item_my_meeting rows for MeetingInfo through BaseQuickAdapter, with a Glide cover, the
 * meeting name and the start time. It uses the same default cover drawable as the live list as
 * both placeholder and error image, so missing covers look the same across both tabs.
 */
package com.brivatix.sqk.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivatix.sqk.R
import com.brivatix.sqk.network.bean.MeetingInfo

class MyMeetingListAdapter : BaseQuickAdapter<MeetingInfo, BaseViewHolder>(R.layout.item_my_meeting) {

    override fun convert(helper: BaseViewHolder?, item: MeetingInfo?) {

        helper?.getView<ImageView>(R.id.iv_thumb)?.also {
            // A null meet_cover shows the default drawable, since it is also set as the error
            // image.
            Glide.with(it).load(item?.meet_cover)
                .placeholder(R.drawable.setup_img_cover)
                .error(R.drawable.setup_img_cover).centerCrop().into(it)
        }

        helper?.getView<TextView>(R.id.tv_meet_title)?.also {
            it.text = item?.meet_name
        }

        helper?.getView<TextView>(R.id.tv_meet_time)?.also {
            it.text = item?.user_start_time
        }
    }
}
