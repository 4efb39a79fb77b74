// Stand-in for the MPAndroidChart library (not available here), written for this project.
// Only the members the app calls are provided.
package com.github.mikephil.charting.highlight;

/** Which slice was selected: its index in the data set and its value. */
public class Highlight {
    private final float x, y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() { return "Highlight, x: " + x + ", y: " + y; }
}
