/*
 * Renders chat messages and gift notices as RecyclerView rows, all inflated from one item_chat
 * layout. Each bind passes the item at that position to the holder, which checks its concrete
 * type. A ChatComment becomes a colored, emoticon-aware line in tvContent. A GiftEntity becomes a
 * colored line with a money icon in tvGift. In both cases the other view of the pair is hidden.
 */
package com.brivatix.sqk.adapter

import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brivatix.sqk.R
import com.brivatix.sqk.model.chat.ChatComment
import com.brivatix.sqk.model.chat.IComment
import com.brivatix.sqk.model.gift.GiftEntity
import com.brivatix.sqk.utils.ViewUtil

import sj.keyboard.utils.SmileUtils

class RecorderChatAdapter(private val mContext: Context, private val mMessageList: List<IComment>?) :
    RecyclerView.Adapter<RecorderChatAdapter.MsgViewHolder>() {

    companion object {
        private val TAG = RecorderChatAdapter::class.java.simpleName
    }

    /**
     * Pixel size for 17dp, computed once from the constructor context and passed to
     * SmileUtils.getSmiledText for every chat message.
     */
    private val mBitmapSize: Int = ViewUtil.dp2Px(mContext, 17).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
        return MsgViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))
    }

    override fun onBindViewHolder(holder: MsgViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount reports 0 for a null list, so no
        // position is ever bound in that case.
        holder.setData(mMessageList!![position])
    }

    override fun getItemCount(): Int {
        val size = mMessageList?.size ?: 0
        Log.d(TAG, "getItemCount: $size")
        return size
    }

    inner class MsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rows are recycled, so an item of any other IComment type leaves the row with the text
         * and visibility it last had.
         */
        fun setData(comment: IComment) {
            if (comment is ChatComment) {
                assembleMsg(comment)
            } else if (comment is GiftEntity) {
                assembleGift(comment)
            }
        }

        private fun assembleMsg(chatComment: ChatComment) {
            Log.d(
                TAG,
                "assembleMsg: Nickname=" + chatComment.nickname + "  content=" + chatComment.content
            )
            itemView.findViewById<TextView>(R.id.tvContent).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvGift).visibility = View.GONE
            val spannable: Spannable
            // Manager lines start with two spaces: index 0 is later covered by the administrator
            // icon, and index 1 separates the icon from the name. For nickname "Ann" and content
            // "hi" the text is "  Ann hi". The name color spans 1..5, the separator space sits at
            // 5, and the content color spans 6..8.
            if (chatComment.isManager) {
                val formatName =
                    " " + " " + chatComment.nickname + " " + chatComment.content

                spannable = SmileUtils.getSmiledText(mContext, formatName, mBitmapSize)
                spannable.setSpan(
                    ForegroundColorSpan(mContext.resources.getColor(R.color.text_color_comment_name)),
                    1,
                    chatComment.nickname.length + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(mContext.resources.getColor(R.color.text_color_comment_content)),
                    chatComment.nickname.length + 3,
                    formatName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val iconDrawable = mContext.resources.getDrawable(R.drawable.living_icon_administrator)
                iconDrawable.setBounds(
                    0, 0,
                    ViewUtil.dp2Px(mContext, 38).toInt(),
                    ViewUtil.dp2Px(mContext, 15).toInt()
                )

                // The 38x15 dp icon replaces only the first placeholder space, so the offsets used
                // above stay valid.
                spannable.setSpan(
                    ImageSpan(iconDrawable), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // Without the icon the name starts at 0. For "Ann hi" the name color covers 0..3
                // and the content color covers 4..6, skipping the separator space.
                val formatName = chatComment.nickname + " " + chatComment.content

                spannable = SmileUtils.getSmiledText(mContext, formatName, mBitmapSize)
                spannable.setSpan(
                    ForegroundColorSpan(mContext.resources.getColor(R.color.text_color_comment_name)),
                    0,
                    chatComment.nickname.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(mContext.resources.getColor(R.color.text_color_comment_content)),
                    chatComment.nickname.length + 1,
                    formatName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.tvContent).text = spannable
            }

            itemView.findViewById<TextView>(R.id.tvContent).text = spannable
            // Clears any background the layout gives the content view.
            itemView.findViewById<TextView>(R.id.tvContent).background = null
        }

        private fun assembleGift(gift: GiftEntity) {
            itemView.findViewById<TextView>(R.id.tvContent).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvGift).visibility = View.VISIBLE
            val name = mContext.resources.getString(R.string.format_gift_comment_name, gift.nickname)
            // Gift text is two leading spaces, the formatted name, then the money string. The
            // division happens before the string concatenation, so giftCount 250 becomes 2.5f and
            // is passed as "2.5".
            val content = "  " + name + mContext.resources.getString(
                R.string.format_gift_comment_money,
                "" + gift.giftCount.toString()
                    .toFloat() / 100
            )
            val spannable = Spannable.Factory.getInstance().newSpannable(content)
            // Index 0 holds the money icon, so the name color runs from 1 to name.length + 2, and
            // the count color continues from there to the end.
            spannable.setSpan(
                ForegroundColorSpan(mContext.resources.getColor(R.color.text_color_gift_name)),
                1,
                name.length + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(mContext.resources.getColor(R.color.text_color_gift_count)),
                name.length + 2,
                content.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val iconDrawable = mContext.resources.getDrawable(R.drawable.living_icon_money)
            iconDrawable.setBounds(
                0, 0,
                ViewUtil.dp2Px(mContext, 14).toInt(),
                ViewUtil.dp2Px(mContext, 18).toInt()
            )
            spannable.setSpan(
                ImageSpan(iconDrawable), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tvGift).text = spannable
        }
    }
}
