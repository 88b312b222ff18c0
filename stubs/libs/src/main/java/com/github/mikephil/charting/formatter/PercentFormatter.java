// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): shows a value as a percentage.
package com.github.mikephil.charting.formatter;

public class PercentFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return formatDefault(value) + " %";
    }
}
