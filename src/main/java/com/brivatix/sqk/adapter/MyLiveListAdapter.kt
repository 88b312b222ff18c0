/*
 * Fills item_my_live rows for LiveInfo items through BaseQuickAdapter. convert loads the cover
 * with Glide. It maps the status to a label, a colour and a leading dot through setLiveState, and
 * maps the access limit to a badge icon. Then it sets the title and the start time and registers
 * btn_details for child clicks. removeItem drops the first row whose vid matches.
 */
package com.brivatix.sqk.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivatix.sqk.R
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.enums.LiveLimit
import com.brivatix.sqk.network.bean.enums.LiveStatus

import org.jetbrains.anko.dip

class MyLiveListAdapter : BaseQuickAdapter<LiveInfo, BaseViewHolder>(R.layout.item_my_live) {

    override fun convert(helper: BaseViewHolder?, item: LiveInfo?) {

        helper?.getView<ImageView>(R.id.iv_thumb)?.also {
            // The same drawable serves as placeholder and error, so a slow, failed or null cover
            // shows the default image.
            Glide.with(it)
                .load(item?.cover)
                .placeholder(R.drawable.setup_img_cover)
                .error(R.drawable.setup_img_cover)
                .centerCrop()
                .into(it)
        }

        helper?.getView<TextView>(R.id.live_state)?.also {

            // A null or unrecognised status falls to the else branch, which renders the same as
            // OFFLINE.
            when (item?.status) {
                LiveStatus.FORESHOW -> {
                    setLiveState(
                        it,
                        R.string.live_status_foreshow,
                        R.color.text_color_live_item_state_foreshow,
                        R.drawable.shape_point_foreshow
                    )
                }
                LiveStatus.LIVING -> {
                    setLiveState(
                        it,
                        R.string.live_status_living,
                        R.color.text_color_live_item_state_living,
                        R.drawable.shape_point_living
                    )
                }
                // PLAYBACK and END share one dot drawable but use different text colours.
                LiveStatus.PLAYBACK -> {
                    setLiveState(
                        it,
                        R.string.live_status_playback,
                        R.color.text_color_live_item_state_playeback,
                        R.drawable.shape_point_end_playback
                    )
                }
                LiveStatus.END -> {
                    setLiveState(
                        it,
                        R.string.live_status_end,
                        R.color.text_color_live_item_state_end,
                        R.drawable.shape_point_end_playback
                    )
                }
                LiveStatus.OFFLINE -> {
                    setLiveState(
                        it,
                        R.string.live_status_offline,
                        R.color.text_color_live_item_state_offline,
                        R.drawable.shape_point_end_offline
                    )
                }
                else -> {
                    setLiveState(
                        it,
                        R.string.live_status_offline,
                        R.color.text_color_live_item_state_offline,
                        R.drawable.shape_point_end_offline
                    )
                }
            }
        }

        helper?.getView<ImageView>(R.id.iv_type)?.also {


            // A null or unlisted limit hides the icon, as a free live does.
            when (item?.limit) {
                LiveLimit.FREE -> it.visibility = View.GONE
                // Every non-free limit both shows the icon and sets its image, because a recycled
                // row may have been hidden by an earlier FREE item.
                LiveLimit.PAID -> {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.activity_icon_pay)
                }
                LiveLimit.PASSWORD -> {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.activity_icon_password)
                }
                LiveLimit.F_CODE -> {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.activity_icon_f)
                }
                LiveLimit.PASSWORD_AND_F_CODE -> {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.activity_icon_fm)
                }
                else -> it.visibility = View.GONE
            }
        }

        helper?.getView<TextView>(R.id.tv_title)?.also {
            it.text = item?.title
        }

        helper?.getView<TextView>(R.id.tv_time)?.also {
            it.text = item?.startTime
        }

        // btn_details goes to the adapter's item-child click listener, apart from the whole-row
        // click.
        helper?.addOnClickListener(R.id.btn_details)
    }

    /**
     * The comparison is plain ==, so a null vid matches a row whose vid is also null. Only the
     * first match is removed.
     */
    fun removeItem(vid: String?) {
        data.forEachIndexed { index, liveInfo ->
            if (liveInfo.vid == vid) {
                // remove(index) in BaseQuickAdapter notifies the removal itself.
                remove(index)
                // Leaves the forEachIndexed lambda at once, so the loop stops after the list has
                // changed under it.
                return
            }
        }
    }

    /**
     * Sets the status text and colour and a dot drawn to the left. The same helper serves every
     * status, which keeps the rows alike.
     */
    private fun setLiveState(statusView: TextView, titleId: Int, colorId: Int, pointDrawable: Int) {
        statusView.setText(titleId)
        statusView.setTextColor(statusView.context.resources.getColor(colorId))
        val drawable = statusView.context.resources.getDrawable(pointDrawable)
        // setCompoundDrawables draws with the bounds already set, so without this the dot would
        // have zero size and not show.
        drawable.setBounds(
            0, 0, drawable.minimumWidth,
            drawable.minimumHeight
        )
        statusView
            .setCompoundDrawables(drawable, null, null, null)
        // dip converts 4dp to pixels for the screen density; at density 2.0 that is 8px between
        // the dot and the text.
        statusView.compoundDrawablePadding = statusView.context.dip(4)
    }
}
