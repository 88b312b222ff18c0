/*
 * Limits an EditText to a money amount: digits and one dot only, no leading dot, no digit after a
 * lone leading zero, at most two decimals, and a value of at most 5000. Each edit is judged on its
 * own. Returning an empty string drops the typed text, returning the replaced span of dest keeps
 * the old text, and returning the source accepts the edit.
 */
package com.brivatix.sqk.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final int POINTER_LENGTH = 2;
    private static final int MAX_VALUE = 5000;
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();

        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            // A deletion arrives as an empty source, and the empty replacement lets it go through.
            return "";
        }

        //验证非数字或者.的按键
        Matcher matcher = mPattern.matcher(source);
        if (!destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) {
                    //验证当第一个位.号的话则无效
                    return "";
                } else if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) {
                    //当第一个为0的时候，下一个输入必须是.或者删除
                    return "";
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if (POINTER.equals(source.toString())) {
                    return "";
                }
                //控制小数位输入字数
                int index = destText.indexOf(POINTER);
                // With dest "12.34" the dot is at index 2, so typing at the end (dend 5) gives 5 -
                // 2 = 3 > 2 and the edit is refused.
                if (dend - index > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            }
        }

        // Checks the text the edit leaves: the new input in place of the replaced span, so "6"
        // typed before "100" is checked as 6100. Text with more than one dot is no number.
        double sumText;
        try {
            sumText = Double.parseDouble(destText.substring(0, dstart) + sourceText + destText.substring(dend));
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        // Exactly 5000 passes, while "4999" with "1" appended parses as 49991 and is refused.
        if(sumText>MAX_VALUE) {
            //超出最大值，则无效
            return dest.subSequence(dstart, dend);
        } else {
            //验证通过，输入替换所选内容
            return sourceText;
        }

    }
}
