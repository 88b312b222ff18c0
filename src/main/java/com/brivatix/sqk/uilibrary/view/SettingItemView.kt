/*
 * A settings row that inflates its own layout into itself and then reveals only the parts whose
 * attributes are set: left icon, title, subtitle, action text and right icon. The action text
 * forwards taps to a listener that can be set at any time, and subTitle lets code read or replace
 * the subtitle afterwards, making it visible when written.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivatix.sqk.uilibrary.R
import kotlinx.android.synthetic.main.view_setting_item.view.*

class SettingItemView : RelativeLayout {

    companion object {
        private val DEFAULT_COLOR = Color.parseColor("#FF909399")
    }

    private var mActionClickListener: ((SettingItemView) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        // Inflation comes first because the synthetic view references used by initAttribute
        // resolve to these inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true)
        initAttribute(context, attrs)

    }


    private fun initAttribute(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)
        a.getDrawable(R.styleable.SettingItemView_item_left_icon)?.let {
            iv_item_left_icon?.visibility = View.VISIBLE
            iv_item_left_icon?.setImageDrawable(it)
        }

        a.getString(R.styleable.SettingItemView_item_title)?.let {
            tv_item_title?.visibility = View.VISIBLE
            tv_item_title?.text = it
        }

        a.getString(R.styleable.SettingItemView_item_subtitle)?.let {
            tv_item_subtitle?.visibility = View.VISIBLE
            tv_item_subtitle?.text = it
        }

        a.getString(R.styleable.SettingItemView_item_action)?.let {
            tv_item_action?.visibility = View.VISIBLE
            tv_item_action?.text = it
            // The listener field is read at click time, so setActionClickListener works even after
            // construction; the value passed is the SettingItemView itself.
            tv_item_action?.setOnClickListener {
                mActionClickListener?.invoke(this)
            }
        }

        // The colour applies even without a subtitle attribute, so a subtitle set later through
        // subTitle uses it too.
        tv_item_subtitle?.setTextColor(a.getColor(R.styleable.SettingItemView_item_subtitle_color, DEFAULT_COLOR))

        a.getDrawable(R.styleable.SettingItemView_item_right_icon)?.let {
            iv_item_right_icon?.visibility = View.VISIBLE
            iv_item_right_icon?.setImageDrawable(it)
        }

        a.recycle()
    }

    var subTitle: String?
        get() = tv_item_subtitle?.text?.toString()
        set(text) {
        tv_item_subtitle?.visibility = View.VISIBLE
        tv_item_subtitle?.text = text
    }

    fun setActionClickListener(listener: ((SettingItemView) -> Unit)?) {
        mActionClickListener = listener
    }

    val actionView: TextView get() = tv_item_action
}
