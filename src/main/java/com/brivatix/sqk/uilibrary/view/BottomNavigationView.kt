/*
 * Inflates a bottom bar with a home tab, a mine tab and a center add-live button, and forwards
 * taps to one optional OnBottomNavigationViewClickListener. Tapping a tab swaps both tabs' icons
 * and text colors so that only the tapped tab shows the selected style, then fires the matching
 * callback. The center button fires onCreateLive without changing either tab's style. init()
 * applies the home-selected style from code and also fires onHomePage, so the listener must be set
 * before calling it if that callback is wanted.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivatix.sqk.uilibrary.R

class BottomNavigationView(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    /**
     * This block runs before the listener property below is initialized to null, which works only
     * because initView stores nothing in that property and the click handlers read it later.
     */
    init {
        initView(context)
    }

    private var mOnBottomNavigationViewClickListener: OnBottomNavigationViewClickListener? = null

    private fun initView(context: Context) {
        // With attachToRoot set to true the call returns this container, so the findViewById calls
        // in the apply block and inside the click lambdas search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_navigation, this, true).apply {
            findViewById<LinearLayout>(R.id.ll_tab_home).setOnClickListener {
                findViewById<ImageView?>(R.id.iv_tab_home)?.setImageResource(R.mipmap.icon_navigation_tab_home)
                findViewById<TextView?>(R.id.tv_tab_home)?.setTextColor(Color.parseColor("#F54B64"))
                findViewById<ImageView?>(R.id.iv_tab_mine)?.setImageResource(R.mipmap.icon_navigation_tab_mine_normal)
                findViewById<TextView?>(R.id.tv_tab_mine)?.setTextColor(Color.parseColor("#4E586E"))

                mOnBottomNavigationViewClickListener?.onHomePage()
            }
            findViewById<ImageButton>(R.id.btn_add_live).setOnClickListener {
                mOnBottomNavigationViewClickListener?.onCreateLive()
            }
            findViewById<LinearLayout>(R.id.ll_tab_mine).setOnClickListener {
                findViewById<ImageView?>(R.id.iv_tab_home)?.setImageResource(R.mipmap.icon_navigation_tab_home_normal)
                findViewById<TextView?>(R.id.tv_tab_home)?.setTextColor(Color.parseColor("#4E586E"))
                findViewById<ImageView?>(R.id.iv_tab_mine)?.setImageResource(R.mipmap.icon_navigation_tab_mine)
                findViewById<TextView?>(R.id.tv_tab_mine)?.setTextColor(Color.parseColor("#F54B64"))

                mOnBottomNavigationViewClickListener?.onMinePage()
            }
        }
    }

    /**
     * Selects home without a tap, giving the same styles and callback as the home tab's click
     * handler; with no listener set yet, only the styles change.
     */
    fun init() {
        findViewById<ImageView?>(R.id.iv_tab_home)?.setImageResource(R.mipmap.icon_navigation_tab_home)
        findViewById<TextView?>(R.id.tv_tab_home)?.setTextColor(Color.parseColor("#F54B64"))
        findViewById<ImageView?>(R.id.iv_tab_mine)?.setImageResource(R.mipmap.icon_navigation_tab_mine_normal)
        findViewById<TextView?>(R.id.tv_tab_mine)?.setTextColor(Color.parseColor("#4E586E"))

        mOnBottomNavigationViewClickListener?.onHomePage()
    }

    interface OnBottomNavigationViewClickListener {
        /**
         * 一级首页
         */
        fun onHomePage()

        /**
         * 发起直播
         */
        fun onCreateLive()

        /**
         * 我-“我的”
         */
        fun onMinePage()
    }

    fun setOnBottomNavigationViewClickListener(listener: OnBottomNavigationViewClickListener) {
        mOnBottomNavigationViewClickListener = listener
    }

    /**
     * Looked up again on each access rather than cached.
     */
    val addLiveButton: ImageButton get() {
        return findViewById(R.id.btn_add_live)
    }
}
