// Stand-in for the MPAndroidChart library (not available here), written for this project.
// Only the members the app calls are provided.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieDataSet;

/** One colour square and label per slice, in lines at the top or bottom of the chart. Sizes are in dp. */
public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean wordWrap, drawInside;
    private float textSize = 10f, xEntrySpace, yEntrySpace, yOffset;
    private int textColor = 0xFF000000;

    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontalAlignment = a; }
    public void setOrientation(LegendOrientation o) { orientation = o; }
    public void setWordWrapEnabled(boolean enabled) { wordWrap = enabled; }
    public void setDrawInside(boolean inside) { drawInside = inside; }
    public void setTextSize(float size) { textSize = size; }
    public void setTextColor(int color) { textColor = color; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
    public void setYEntrySpace(float space) { yEntrySpace = space; }
    public void setYOffset(float offset) { yOffset = offset; }

    /**
     * Lays the slices' entries out in lines across the area (one a line when vertical, a new line when word wrap is on
     * and the next would not fit) and, unless canvas is null, draws them at the area's top (TOP) or bottom, each line
     * aligned as set. Returns the height the legend takes, yOffset included.
     */
    public float draw(Canvas canvas, Paint paint, float density, RectF area, PieDataSet set) {
        int n = set.getEntries().size();
        float size = textSize * density, space = xEntrySpace * density, lineHeight = size * 1.4f;
        paint.setTextSize(size);
        int[] line = new int[n];
        float[] x = new float[n], lineWidth = new float[n + 1];
        int lines = 0;
        for (int i = 0; i < n; i++) {
            float w = size * 1.5f + paint.measureText(String.valueOf(set.getEntries().get(i).getLabel()));
            if (lines == 0 || orientation == LegendOrientation.VERTICAL
                    || (wordWrap && lineWidth[lines - 1] + space + w > area.width())) {
                lines++;
            } else {
                lineWidth[lines - 1] += space;
            }
            line[i] = lines - 1;
            x[i] = lineWidth[lines - 1];
            lineWidth[lines - 1] += w;
        }
        float height = lines * lineHeight + Math.max(0, lines - 1) * yEntrySpace * density + yOffset * density;
        if (canvas == null || lines == 0) return height;
        float top = verticalAlignment == LegendVerticalAlignment.TOP ? area.top + yOffset * density : area.bottom - height;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < n; i++) {
            float w = lineWidth[line[i]];
            float left = (horizontalAlignment == LegendHorizontalAlignment.LEFT ? area.left
                    : horizontalAlignment == LegendHorizontalAlignment.RIGHT ? area.right - w : area.centerX() - w / 2f) + x[i];
            float y = top + line[i] * (lineHeight + yEntrySpace * density);
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, y + (lineHeight - size) / 2f, left + size, y + (lineHeight + size) / 2f, paint);
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(set.getEntries().get(i).getLabel()), left + size * 1.5f,
                    y + lineHeight / 2f + size / 3f, paint);
        }
        return height;
    }
}
