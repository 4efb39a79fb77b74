// Stand-in for the MPAndroidChart library (not available here), written for this project.
// Only the members the app calls are provided.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie chart and how they are drawn. */
public class PieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = {0xFF8CEAFF};
    private float sliceSpace, selectionShift = 18f;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    private float line1OffsetPercentage = 75f, line1Length = 0.3f, line2Length = 0.4f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() { return entries; }
    /** Colour of slice i; the colours repeat when there are fewer colours than slices. */
    public int getColor(int i) { return colors[i % colors.length]; }
    public float getSliceSpace() { return sliceSpace; }
    public float getSelectionShift() { return selectionShift; }
    public ValuePosition getYValuePosition() { return yValuePosition; }
    public float getValueLinePart1OffsetPercentage() { return line1OffsetPercentage; }
    public float getValueLinePart1Length() { return line1Length; }
    public float getValueLinePart2Length() { return line2Length; }

    public void setColors(int... colors) { if (colors != null && colors.length > 0) this.colors = colors.clone(); }
    public void setSliceSpace(float space) { sliceSpace = Math.max(0f, space); }
    public void setSelectionShift(float shift) { selectionShift = shift; }
    public void setYValuePosition(ValuePosition position) { yValuePosition = position; }
    public void setValueLinePart1OffsetPercentage(float percentage) { line1OffsetPercentage = percentage; }
    public void setValueLinePart1Length(float length) { line1Length = length; }
    public void setValueLinePart2Length(float length) { line2Length = length; }
}
