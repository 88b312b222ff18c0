package com.brivatix.sqk.uilibrary.helper

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

/**
 * @Description: 时间选择器单例
 */
object TimePickerHelper {

    /**
     * 获取 TimePickerView
     * - 可选 [月:日 时:分]，跨年时同时显示年；可选范围为当前时间向后推2个月
     * @param context 需要 context 用于构造控件
     * @param decorView 绑定 decorView 可以控制控件低端位置
     * @param listener 时间选择回调
     * @return 时间选择控件
     */
    fun getTimePicker(
        context: Context,
        decorView: ViewGroup?,
        listener:OnTimeSelectListener
    ): TimePickerView {
        val minCalendar = Calendar.getInstance()
        val maxCalendar = Calendar.getInstance()

        val minYear = minCalendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so 10 is November and 11 is December.
        val minMonth = minCalendar.get(Calendar.MONTH)
        val date = maxCalendar.get(Calendar.DATE)
        val maxYear: Int
        val maxMonth: Int
        // Adding two months to November or December passes the year end. For example, minMonth 10
        // gives maxMonth 0 (January) in minYear + 1.
        if (minMonth == 10 || minMonth == 11) {
            maxYear = minYear + 1
            maxMonth = minMonth + 2 - 12

        } else {
            maxYear = minYear
            maxMonth = minMonth + 2
        }
        // The upper bound keeps the current day of the month, moved two months ahead, or that
        // month's last day when it is shorter (31 July gives 30 September).
        maxCalendar.set(maxYear, maxMonth, 1)
        maxCalendar.set(Calendar.DATE, minOf(date, maxCalendar.getActualMaximum(Calendar.DATE)))

        // The year column is shown only when the range crosses into a new year. The seconds column
        // is always hidden.
        val builder = TimePickerBuilder(context, listener)
            .setType(booleanArrayOf(minYear != maxYear, true, true, true, true, false))

        // With no decorView, the builder keeps its own default container.
        decorView?.let {
            builder.setDecorView(it)
        }

        return builder.setRangDate(minCalendar, maxCalendar).build()
    }


    /**
     * 获取 选择出生日期
     * - 不早于 1970-01-01
     * - 不晚于 当前日期
     */
    fun getChoseBirthday(context: Context,listener:OnTimeSelectListener):TimePickerView{
        val minCalendar = Calendar.getInstance()
        // The upper bound is left at the current moment, so no future birthday can be chosen.
        val maxCalendar = Calendar.getInstance()


        // Month 0 is January, so the earliest selectable date is 1970-01-01.
        val year = 1970
        val month = 0
        val day = 1
        minCalendar.set(year,month,day)

        val builder = TimePickerBuilder(context, listener)
            .setType(booleanArrayOf(true, true, true, false, false, false))


        return builder.setRangDate(minCalendar, maxCalendar).build()
    }






}
