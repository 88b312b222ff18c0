/*
 * Shows one status panel over a content area: either a loading indicator, or an image with a
 * message chosen from a fixed EmptyStatus value or from the type of a failure. The constructor
 * inflates view_empty into this layout and caches the image and text views. After either setStatus
 * call, the code has shown at most one of the rl_status and rl_loading containers and has filled
 * in the image and text. init() hides the parts again. setOnViewClickListener and both setStatus
 * overloads return the view, so the calls can be chained.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.load.HttpException
import com.brivatix.sqk.uilibrary.R

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    /**
     * inflate with attachToRoot true returns the root, which is this EmptyView itself, so a
     * listener set on mView covers the whole panel.
     */
    private val mView: View
    /**
     * These are cached once here and read with ?. in setStatus(EmptyStatus); they stay null if the
     * layout has no view with that id.
     */
    private var mImageViewEmpty: ImageView? = null
    private var mTextViewEmpty: TextView? = null

    init {
        mView = LayoutInflater.from(context).inflate(R.layout.view_empty, this, true)
        mImageViewEmpty = mView.findViewById(R.id.iv_empty)
        mTextViewEmpty = mView.findViewById(R.id.tv_empty)
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their layout space. rl_status
     * itself is not touched here.
     */
    fun init() {
        findViewById<ImageView>(R.id.iv_empty).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_empty).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.INVISIBLE
    }

    fun setOnViewClickListener(listener: View.OnClickListener): EmptyView {
        mView.setOnClickListener(listener)
        return this
    }

    fun setStatus(status: EmptyStatus): EmptyView {
        // init() hides the image and the text; each message shows them again.
        mImageViewEmpty?.visibility = View.VISIBLE
        mTextViewEmpty?.visibility = View.VISIBLE
        // Every case sets both containers. STATUS_NONE hides both, STATUS_LOADING shows only
        // rl_loading, and every other value shows rl_status with an image and a message. GONE lets
        // a hidden container take no space.
        when (status) {
            EmptyStatus.STATUS_NONE -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
            }

            EmptyStatus.STATUS_LOADING -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.VISIBLE
            }

            // STATUS_NO_NET_CONNECT and STATUS_NETWORK_ERROR show the same image and the same
            // two-part text, which the format joins with a newline.
            EmptyStatus.STATUS_NO_NET_CONNECT -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                mImageViewEmpty?.setImageResource(R.mipmap.icon_no_network)
                mTextViewEmpty?.text = String.format("%s\n%s", "亲，你的网络不太好", "刷新试试看哦")
            }

            EmptyStatus.STATUS_NETWORK_ERROR -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                mImageViewEmpty?.setImageResource(R.mipmap.icon_no_network)
                mTextViewEmpty?.text = String.format("%s\n%s", "亲，你的网络不太好", "刷新试试看哦")
            }

            EmptyStatus.STATUS_SERVER_ERROR -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                mImageViewEmpty?.setImageResource(R.mipmap.icon_server_error)
                mTextViewEmpty?.text = "服务器开小差了，稍后再试吧"
            }

            EmptyStatus.STATUS_NO_LIVE -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                // The live and meeting cases share the icon_no_live drawable and differ only in
                // their text. These two load from drawable, while the other cases load from
                // mipmap.
                mImageViewEmpty?.setImageResource(R.drawable.icon_no_live)
                mTextViewEmpty?.text = "您还没有创建过直播"
            }

            EmptyStatus.STATUS_NO_MEETING -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                mImageViewEmpty?.setImageResource(R.drawable.icon_no_live)
                mTextViewEmpty?.text = "您还没有创建过会议"
            }

            EmptyStatus.STATUS_NO_RECHARGE_RECORDS -> {
                findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                mImageViewEmpty?.setImageResource(R.mipmap.icon_no_recharge_records)
                mTextViewEmpty?.text = "暂无任何记录"
            }
        }
        return this
    }

    /**
     * Unlike the enum overload, this one always shows rl_status and hides rl_loading. It looks the
     * image and text up again by id instead of using the cached fields.
     */
    fun setStatus(throwable: Throwable): EmptyView {
        findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        // Branches are tested in order and the first type match wins, so a subclass of
        // IllegalStateException also gets the server-error image. UnknownHostException and
        // ConnectException share one message. Any other type, such as a NullPointerException,
        // falls to else and shows its own message; a null message leaves the TextView empty.
        when (throwable) {
            is HttpException -> {
                findViewById<ImageView>(R.id.iv_empty)?.setImageResource(R.mipmap.icon_no_network)
                findViewById<TextView>(R.id.tv_empty)?.text = "网络异常"
            }

            is IllegalStateException -> {
                findViewById<ImageView>(R.id.iv_empty)?.setImageResource(R.mipmap.icon_server_error)
                findViewById<TextView>(R.id.tv_empty)?.text = "服务器异常"
            }
            is SocketTimeoutException -> {
                findViewById<ImageView>(R.id.iv_empty)?.setImageResource(R.mipmap.icon_no_network)
                findViewById<TextView>(R.id.tv_empty)?.text = "网络连接超时"
            }
            is UnknownHostException,
            is ConnectException -> {
                findViewById<ImageView>(R.id.iv_empty)?.setImageResource(R.mipmap.icon_no_network)
                findViewById<TextView>(R.id.tv_empty)?.text = "网络连接错误"
            }
            else -> {
                findViewById<ImageView>(R.id.iv_empty)?.setImageResource(R.mipmap.icon_server_error)
                findViewById<TextView>(R.id.tv_empty)?.text = throwable.message
            }
        }

        return this
    }

    /**
     * These are the fixed states for setStatus(EmptyStatus). A new value needs its own branch
     * there to set the containers, the image and the text.
     */
    enum class EmptyStatus {
        /**
         * 网络错误
         */
        STATUS_NETWORK_ERROR,
        /**
         * 服务器错误
         */
        STATUS_SERVER_ERROR,
        /**
         * 正在加载
         */
        STATUS_LOADING,
        /**
         * 无网络连接
         */
        STATUS_NO_NET_CONNECT,
        /**
         * 没有直播
         */
        STATUS_NO_LIVE,
        /**
         * 没有会议
         */
        STATUS_NO_MEETING,
        /**
         * 没有充值记录
         */
        STATUS_NO_RECHARGE_RECORDS,
        /**
         * 不显示
         */
        STATUS_NONE
    }
}
