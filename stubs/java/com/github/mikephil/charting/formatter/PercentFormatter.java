// Stand-in for the MPAndroidChart library (not available here), written for this project.
// Only the members the app calls are provided.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Writes a value that already is a percentage with one decimal and a percent sign: 42.5 gives "42.5 %". */
public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) { return format.format(value) + " %"; }
}
