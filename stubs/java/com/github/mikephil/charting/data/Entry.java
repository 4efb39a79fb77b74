// Stand-in for the MPAndroidChart library (not available here), written for this project.
// Only the members the app calls are provided.
package com.github.mikephil.charting.data;

/** One value of a chart, with an arbitrary object the caller may attach. */
public class Entry {
    private final float y;
    private Object data;

    public Entry(float y) { this.y = y; }

    public float getY() { return y; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
