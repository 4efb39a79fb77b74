// Stand-in for the MPAndroidChart library (not available here), written for this project.
// Only the members the app calls are provided.
package com.github.mikephil.charting.data;

/** One pie slice: its value (sets the slice size) and its label. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public String getLabel() { return label; }
}
