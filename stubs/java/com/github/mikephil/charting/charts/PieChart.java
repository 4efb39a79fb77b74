// Stand-in for the MPAndroidChart library (not available here), written for this project.
// Only the members the app calls are provided.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A pie chart that draws one slice per entry of its data set, sized by value, in the data set's
 * colours, with an optional hole, transparent ring, centre text and legend. A tap on a slice reports that
 * slice's entry to the listener.
 *
 * Geometry (used both for drawing and for taps), with d = display density:
 * - The extra offsets (left, top, right, bottom, in dp) are cut from the view's edges:
 *   box = [offL*d, offT*d, width - offR*d, height - offB*d].
 * - Centre = centre of that box; radius R = min(box width, box height - 2 * legend height) / 2, so
 *   the pie stays centred and clear of the legend, drawn at the box's top or bottom.
 * - With values outside the slices, R shrinks further until the value lines and the widest value
 *   fit in the box: R * (1 + part 1 length + part 2 length) + widest value <= box width / 2, and
 *   R * (1 + part 1 length) + value text size <= box height / 2 - legend height.
 * - Angles are in degrees on screen (0 = 3 o'clock, growing clockwise). Slice i starts at
 *   rotationAngle + 360 * (sum of values before i) / total and spans 360 * value_i / total.
 *   Negative values count as 0.
 * - A point hits slice i when its distance from the centre is at most R, not less than
 *   R * holeRadius / 100 (only while the hole is enabled), and its angle falls in slice i's span.
 *   The slice space and the selection shift are drawn only; they do not change hit testing.
 */
public class PieChart extends View {
    private PieData data;
    private OnChartValueSelectedListener listener;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF(), box = new RectF();

    private float offLeft, offTop, offRight, offBottom;
    private float rotationAngle = 0f;
    private boolean drawHole = true, drawCenterText = true, drawEntryLabels = true;
    private boolean rotationEnabled = true, highlightPerTap = true;
    private float holeRadius = 50f, transparentCircleRadius = 55f;
    private int holeColor = 0xFFFFFFFF, transparentCircleColor = 0xFFFFFFFF, transparentCircleAlpha = 100;
    private CharSequence centerText = "";
    private float centerTextSize = 12f, entryLabelTextSize = 13f, dragDecelerationFrictionCoef = 0.9f;
    private int entryLabelColor = 0xFFFFFFFF;
    private int highlighted = -1;
    private boolean touchDown;
    private float cx, cy, radius;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public void highlightValues(Highlight[] highlights) {
        // Only clearing is used by the app: null or empty removes the highlight.
        if (highlights == null || highlights.length == 0) highlighted = -1;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offLeft = left; offTop = top; offRight = right; offBottom = bottom;
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; invalidate(); }
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; invalidate(); }
    public void setCenterTextSize(float sp) { centerTextSize = sp; invalidate(); }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; invalidate(); }
    public void setHoleColor(int color) { holeColor = color; invalidate(); }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; invalidate(); }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; invalidate(); }
    public void setHoleRadius(float percent) { holeRadius = percent; invalidate(); }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; invalidate(); }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; invalidate(); }
    public void setRotationAngle(float angle) { rotationAngle = angle; invalidate(); }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; invalidate(); }
    public void setEntryLabelTextSize(float dp) { entryLabelTextSize = dp; invalidate(); }

    private float px(float dp) { return dp * getResources().getDisplayMetrics().density; }

    public float getRadius() { computeGeometry(); return radius; }

    private void computeGeometry() {
        box.set(px(offLeft), px(offTop), getWidth() - px(offRight), getHeight() - px(offBottom));
        cx = box.centerX();
        cy = box.centerY();
        PieDataSet set = data == null ? null : data.getDataSet();
        float legendHeight = set == null ? 0f : legend.draw(null, paint, px(1f), box, set);
        radius = Math.max(0f, Math.min(box.width(), box.height() - 2f * legendHeight) / 2f);
        if (set != null && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            paint.setTextSize(px(data.getValueTextSize()));
            float widest = 0f;
            for (PieEntry e : set.getEntries()) widest = Math.max(widest, paint.measureText(valueText(e)));
            float across = (box.width() / 2f - widest)
                    / (1f + set.getValueLinePart1Length() + set.getValueLinePart2Length());
            float down = (box.height() / 2f - legendHeight - paint.getTextSize()) / (1f + set.getValueLinePart1Length());
            radius = Math.max(0f, Math.min(radius, Math.min(across, down)));
        }
    }

    private String valueText(PieEntry e) {
        return data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(e.getY()) : String.valueOf(e.getY());
    }

    private static float value(PieEntry e) { return Math.max(0f, e.getY()); }

    private float total() {
        float sum = 0f;
        if (data != null && data.getDataSet() != null) for (PieEntry e : data.getDataSet().getEntries()) sum += value(e);
        return sum;
    }

    /** Index of the slice under (x, y), or -1 for the hole, outside the circle or no data. */
    private int sliceAt(float x, float y) {
        computeGeometry();
        float total = total();
        if (total <= 0f) return -1;
        double dist = Math.hypot(x - cx, y - cy);
        if (dist > radius || (drawHole && dist < radius * holeRadius / 100f)) return -1;
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx)) - rotationAngle;
        angle = ((angle % 360) + 360) % 360;
        List<PieEntry> entries = data.getDataSet().getEntries();
        double start = 0;
        int last = -1;
        for (int i = 0; i < entries.size(); i++) {
            double sweep = 360.0 * value(entries.get(i)) / total;
            if (sweep <= 0) continue;
            last = i;
            if (angle < start + sweep) return i;
            start += sweep;
        }
        return last; // rounding at the very end of the circle
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                return true;
            case MotionEvent.ACTION_UP:
                if (!touchDown) return true;
                touchDown = false;
                int i = sliceAt(event.getX(), event.getY());
                highlighted = i;
                invalidate();
                if (listener != null) {
                    if (i < 0) {
                        listener.onNothingSelected();
                    } else {
                        PieEntry e = data.getDataSet().getEntries().get(i);
                        listener.onValueSelected(e, new Highlight(i, e.getY()));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) return;
        computeGeometry();
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = total();
        float innerFraction = drawHole ? holeRadius / 100f : 0f;
        paint.setStyle(Paint.Style.FILL);

        // Slices, the highlighted one pushed outwards by the selection shift.
        float start = rotationAngle;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            float sweep = 360f * value(entries.get(i)) / total;
            float r = radius + (i == highlighted ? px(set.getSelectionShift()) : 0f);
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }

        // Gaps between slices, drawn as radial lines in the hole colour.
        int nonEmpty = 0;
        for (PieEntry e : entries) if (value(e) > 0) nonEmpty++;
        if (set.getSliceSpace() > 0 && nonEmpty > 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(px(set.getSliceSpace()));
            paint.setColor(holeColor);
            start = rotationAngle;
            for (PieEntry e : entries) {
                double a = Math.toRadians(start);
                float r = radius + px(set.getSelectionShift());
                canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), paint);
                start += 360f * value(e) / total;
            }
            paint.setStyle(Paint.Style.FILL);
        }

        // Transparent ring, then the hole over it.
        if (drawHole) {
            paint.setColor((transparentCircleAlpha & 0xFF) << 24 | (transparentCircleColor & 0xFFFFFF));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        // Values (with their lines when outside) and entry labels.
        paint.setTextAlign(Paint.Align.CENTER);
        start = rotationAngle;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = 360f * value(e) / total;
            double mid = Math.toRadians(start + sweep / 2f);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            start += sweep;
            if (sweep <= 0) continue;
            float inner = radius * (1f + innerFraction) / 2f;
            String text = valueText(e);
            paint.setTextSize(px(data.getValueTextSize()));
            paint.setColor(data.getValueTextColor());
            if (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
                float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r2 = radius * (1f + set.getValueLinePart1Length());
                float x2 = cx + r2 * cos, y2 = cy + r2 * sin;
                float x3 = x2 + Math.signum(cos) * radius * set.getValueLinePart2Length();
                paint.setStrokeWidth(px(1f));
                canvas.drawLine(cx + r1 * cos, cy + r1 * sin, x2, y2, paint);
                canvas.drawLine(x2, y2, x3, y2, paint);
                paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(text, x3, y2 + paint.getTextSize() / 3f, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            } else {
                canvas.drawText(text, cx + inner * cos, cy + inner * sin, paint);
            }
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setTextSize(px(entryLabelTextSize));
                paint.setColor(entryLabelColor);
                canvas.drawText(e.getLabel(), cx + inner * cos, cy + inner * sin + paint.getTextSize(), paint);
            }
        }

        // Centre text, shrunk if needed to fit inside the hole (or the pie when there is no hole).
        if (drawCenterText && centerText.length() > 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            String text = centerText.toString();
            paint.setColor(0xFF000000);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, centerTextSize, dm));
            float room = 2f * radius * (drawHole ? holeRadius / 100f : 1f) * 0.9f;
            float width = paint.measureText(text);
            if (width > room && width > 0) paint.setTextSize(paint.getTextSize() * room / width);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
        }
        legend.draw(canvas, paint, px(1f), box, set);
    }
}
