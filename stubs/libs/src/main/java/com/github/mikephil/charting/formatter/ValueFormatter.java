// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): turns values into the text a chart shows.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    /**
     * The library returns String.valueOf(value) here, not one decimal.
     */
    public String getFormattedValue(float value) {
        return formatDefault(value);
    }

    /** One decimal, with grouping; used where no formatter is set. */
    public static String formatDefault(float value) {
        return new DecimalFormat("###,###,##0.0").format(value);
    }
}
