/*
 * Formats epoch milliseconds with a caller-given SimpleDateFormat pattern, in the default locale
 * and time zone, creating a new formatter on each call.
 */
package com.brivatix.sqk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeDateFormatUtls {
    public static String formateTime(long time, String timeFormate) {
        SimpleDateFormat format = new SimpleDateFormat(timeFormate);
        Date timeDate = new Date(time);
        return format.format(timeDate);
    }

}
