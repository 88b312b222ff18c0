/*
 * Shows the participant list in item_metting_video rows. Each row shows the name, the avatar and a
 * voice icon, and a tap passes that row's ConventionerModel to the itemClick callback given to the
 * constructor. The list is read as given, so the row count always equals its size.
 */
package com.brivatix.sqk.adapter

import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brivatix.sqk.R
import com.brivatix.sqk.manger.MeetingManager
import com.brivatix.sqk.model.ConventionerModel
import com.brivatix.sqk.common.Logger

class MeetingViewListAdapter(val meetingManager: MeetingManager, val conventionerModelList: List<ConventionerModel>, val itemClick: (ConventionerModel) -> Unit) :
    RecyclerView.Adapter<MeetingViewListAdapter.MeetingViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        return MeetingViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_metting_video, parent, false),itemClick
        )
    }

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {
        holder.bindVideo(conventionerModelList[position])
    }

    override fun getItemCount(): Int {
        return conventionerModelList.size
    }

    /**
     * The holder receives the same click callback as the adapter, so every row reports to one
     * handler.
     */
    inner class MeetingViewHolder(view: View, val itemClick: (ConventionerModel) -> Unit) : RecyclerView.ViewHolder(view) {
        fun bindVideo(conventionerModel: ConventionerModel) {
            Logger.d(MeetingViewListAdapter::class.java.simpleName,"bindVideo ${conventionerModel.uid}")
            // The listener is reset on each bind, so a recycled row reports the model it now
            // shows, not the earlier one.
            itemView.setOnClickListener {
                itemClick.invoke(conventionerModel)
            }
            // With no mUserInfo, the name, avatar and voice views are not touched and keep
            // whatever the row last showed.
            if (conventionerModel.mUserInfo != null) {
                itemView.findViewById<TextView>(R.id.user_name).text = conventionerModel.mUserInfo.nickname
                // An empty or null avatar leaves the ImageView's current image in place.
                if (!TextUtils.isEmpty(conventionerModel.mUserInfo.avatar)) {
                    val avatar: ImageView = itemView.findViewById(R.id.avatar)
                    avatar.setImageURI(Uri.parse(conventionerModel.mUserInfo.avatar))
                }

                itemView.findViewById<ImageView>(R.id.ivVoice).visibility = if(conventionerModel.hasVoice) View.VISIBLE else View.GONE
            }
        }
    }
}
