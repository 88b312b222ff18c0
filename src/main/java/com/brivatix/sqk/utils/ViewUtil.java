/*
 * Converts dp to pixels with the display density, unrounded: at density 2.5, 8 dp gives 20 px.
 */
package com.brivatix.sqk.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class ViewUtil {

    public static float dp2Px(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
