// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): the description text of a chart.
package com.github.mikephil.charting.components;

/**
 * Holds no text, unlike the library's description.
 */
public class Description extends ComponentBase {
}
