/*
 * An input filter for an amount field: on top of DigitsKeyListener's unsigned-decimal rule, it
 * turns a leading point into "0.", allows only a point after a lone "0", stops integer input at
 * nine characters and keeps at most two decimals.
 */
package com.brivatix.sqk.uilibrary.view

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener
import kotlin.text.contains

class MoneyValueFilter : DigitsKeyListener(false, true) {
    //小数点后保留的位数
    private val digits = 2

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        // DigitsKeyListener first drops what is not a digit and any second point; the rules below
        // then run on what it keeps.
        super.filter(source, start, end, dest, dstart, dend)?.let { return filter(it, 0, it.length, dest, dstart, dend) }

        // 源字符串长度，即在软键盘中输入绿值(即父源)
        val sourceLength = end - start

        // Typing "." at position 0 yields "0.", so an empty field becomes "0.".
        if (source?.toString() == "." && dstart == 0)
            return "0."

        //首位输入0的限制
        if (source?.toString() != "." && dest?.toString() == "0")
            return ""

        //源字符串除小数点外若只写数字，则最多可输入九位
        if (((dest?.length ?: 0) >= 9) and (dest?.contains(".") != true) and (source != "."))
            return ""

        val len = dest?.length ?: 0
        // 如果在头部输入点号，如果已存在点号则限制继续输入数字
        //在已有的文本内容中寻找第一个"."号，如found为true且出现在dstart在后面，说明输入的字符不是"."号，要判断其保留小数后几位(新输入的数字)
        for (i in 0 until dstart) {
            if (dest?.get(i) == '.') {
                return if (len - (i + 1) + sourceLength > digits) {
                    ""
                } else {
                    // 确认改动：直接插入父源并设值
                    SpannableStringBuilder(source, start, end)
                }
            }
        }

        //在已有的文本内容中寻找第一个"."号，如found为true且出现在dstart在前面，说明输入的字符为"."号
        for (i in start until end) {
            if (source?.get(i) == '.') {
                if (len - dend + (end - (i + 1)) > digits) {
                    return ""
                } else
                    break
            }
        }
        return SpannableStringBuilder(source, start, end)
    }

}
