// Stand-in for MPAndroidChart's BarChart (library not served here): a view that keeps its BarData
// and draws on a Canvas the bars, their value labels, the axes' labels, grid and limit lines, the
// description and the legend when enabled, and the highlighted bar with the marker. A tap
// highlights the bar under it; pinch and double tap zoom along the x axis, a drag then pans;
// animateY grows the bars.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class BarChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private boolean drawGridBackground;
    private boolean fitBars;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom;
    private float phaseY = 1f;
    private ValueAnimator animator;
    // highlighted bar: index of its data set and of the entry in it, -1 when none
    private int highlightSet = -1;
    private int highlightEntry = -1;
    // zoom along x: the full x range is shown `zoom` times wider; viewStart is the first visible x
    private float zoom = 1f;
    private float viewStart;
    private float xMin, xMax, visibleRange;

    private final float density;
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10f * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapToZoomEnabled) return false;
                zoomAt(1.4f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom <= 1f) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (isHorizontal()) {
                    viewStart -= dy / content.height() * visibleRange;
                } else {
                    viewStart += dx / content.width() * visibleRange;
                }
                invalidate();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With pinch zoom the whole span of the fingers counts, otherwise only their span
                // along the x axis.
                float factor = detector.getScaleFactor();
                if (!pinchZoom) {
                    float previous = isHorizontal() ? detector.getPreviousSpanY() : detector.getPreviousSpanX();
                    float current = isHorizontal() ? detector.getCurrentSpanY() : detector.getCurrentSpanX();
                    factor = previous > 0 ? current / previous : 1f;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                zoomAt(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        scaleGestures.setQuickScaleEnabled(false);
    }

    /** True when the x axis runs vertically and the bars grow to the right. */
    protected boolean isHorizontal() {
        return false;
    }

    public void setData(BarData data) {
        this.data = data;
        highlightSet = -1;
        highlightEntry = -1;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The view drawn at the highlighted bar. */
    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Fills the area behind the bars with a light grey. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** With fit bars the x axis reaches half a bar beyond the first and the last entry. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Grows the bars from zero to their values over the given time. */
    public void animateY(int durationMillis) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private YAxis axisOf(BarDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    private void calculateRanges() {
        float half = fitBars ? data.getBarWidth() / 2f : 0f;
        xAxis.calculate(data.getXMin() - half, data.getXMax() + half);
        xMin = xAxis.getAxisMinimum();
        xMax = xAxis.getAxisMaximum();
        visibleRange = (xMax - xMin) / zoom;
        viewStart = Math.max(xMin, Math.min(viewStart, xMax - visibleRange));
        axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
        axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Pixel position of the value (x, y) measured on the given y axis. */
    private float[] toPixels(float x, float y, YAxis axis) {
        float along = (x - viewStart) / visibleRange;
        float up = (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum());
        if (isHorizontal()) {
            return new float[]{content.left + up * content.width(), content.bottom - along * content.height()};
        }
        return new float[]{content.left + along * content.width(), content.bottom - up * content.height()};
    }

    /** The x value under the pixel position. */
    private float xAt(float px, float py) {
        float along = isHorizontal() ? (content.bottom - py) / content.height()
                : (px - content.left) / content.width();
        return viewStart + along * visibleRange;
    }

    /**
     * Only the x range is zoomed here; MPAndroidChart, which scales both axes by default, also
     * zooms the y axis on pinch and double tap.
     */
    private void zoomAt(float factor, float px, float py) {
        if (data == null || visibleRange <= 0) return;
        float focus = xAt(px, py);
        float share = (focus - viewStart) / visibleRange;
        zoom = Math.max(1f, zoom * factor);
        visibleRange = (xMax - xMin) / zoom;
        viewStart = focus - share * visibleRange;
        invalidate();
    }

    private void highlightAt(float px, float py) {
        if (data == null || visibleRange <= 0) return;
        float x = xAt(px, py);
        float half = data.getBarWidth() / 2f;
        int foundSet = -1, foundEntry = -1;
        float best = Float.MAX_VALUE;
        List<BarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            List<BarEntry> entries = sets.get(s).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                float distance = Math.abs(entries.get(i).getX() - x);
                if (distance <= half && distance < best) {
                    best = distance;
                    foundSet = s;
                    foundEntry = i;
                }
            }
        }
        // tapping the highlighted bar again clears the highlight
        if (foundSet == highlightSet && foundEntry == highlightEntry) {
            foundSet = -1;
            foundEntry = -1;
        }
        highlightSet = foundSet;
        highlightEntry = foundEntry;
        invalidate();
    }

    private float textHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private String[] labels(AxisBase axis, float[] values) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = axis.getValueFormatter().getAxisLabel(values[i], axis);
        }
        return labels;
    }

    private float widest(String[] labels) {
        float width = 0;
        for (String label : labels) {
            width = Math.max(width, textPaint.measureText(label));
        }
        return width;
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        calculateRanges();
        boolean horizontal = isHorizontal();
        float gap = 4f * density;
        float lineHeight = textHeight();

        float[] xValues = xAxis.computeAxisValues(viewStart, viewStart + visibleRange);
        String[] xLabels = labels(xAxis, xValues);
        float[] leftValues = axisLeft.computeAxisValues(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        String[] leftLabels = labels(axisLeft, leftValues);
        float[] rightValues = axisRight.computeAxisValues(axisRight.getAxisMinimum(), axisRight.getAxisMaximum());
        String[] rightLabels = labels(axisRight, rightValues);

        // room around the bars for the labels, the legend and a small margin
        float xExtent = showsLabels(xAxis) ? (horizontal ? widest(xLabels) : lineHeight) + gap : 0;
        float leftExtent = showsLabels(axisLeft) ? (horizontal ? lineHeight : widest(leftLabels)) + gap : 0;
        float rightExtent = showsLabels(axisRight) ? (horizontal ? lineHeight : widest(rightLabels)) + gap : 0;
        float legendExtent = legend.isEnabled() ? lineHeight + gap : 0;
        float left = gap, top = gap, right = gap, bottom = gap + legendExtent;
        boolean xFirst = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (horizontal) {
            top += leftExtent;
            bottom += rightExtent;
            if (xFirst) left += xExtent; else right += xExtent;
        } else {
            left += leftExtent;
            right += rightExtent;
            if (xFirst) bottom += xExtent; else top += xExtent;
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        paint.setPathEffect(null);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float x : xValues) {
                float[] p = toPixels(x, axisLeft.getAxisMinimum(), axisLeft);
                if (horizontal) canvas.drawLine(content.left, p[1], content.right, p[1], paint);
                else canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
            }
        }
        drawValueGrid(canvas, axisLeft, leftValues);
        drawValueGrid(canvas, axisRight, rightValues);

        int saveId = canvas.save();
        canvas.clipRect(content);
        drawBars(canvas);
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        canvas.restoreToCount(saveId);

        // axis lines along the content's edges
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        paint.setPathEffect(null);
        if (xAxis.isEnabled()) {
            if (horizontal) {
                float x = xFirst ? content.left : content.right;
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            } else {
                float y = xFirst ? content.bottom : content.top;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (axisLeft.isEnabled()) {
            if (horizontal) canvas.drawLine(content.left, content.top, content.right, content.top, paint);
            else canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            if (horizontal) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            else canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        // axis labels
        float ascent = -textPaint.getFontMetrics().ascent;
        if (showsLabels(xAxis)) {
            textPaint.setColor(xAxis.getTextColor());
            for (int i = 0; i < xValues.length; i++) {
                float[] p = toPixels(xValues[i], axisLeft.getAxisMinimum(), axisLeft);
                if (horizontal) {
                    textPaint.setTextAlign(xFirst ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    float x = xFirst ? content.left - gap : content.right + gap;
                    canvas.drawText(xLabels[i], x, p[1] + lineHeight / 2f - textPaint.getFontMetrics().descent, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float y = xFirst ? content.bottom + gap + ascent : content.top - gap - textPaint.getFontMetrics().descent;
                    canvas.drawText(xLabels[i], p[0], y, textPaint);
                }
            }
        }
        drawValueLabels(canvas, axisLeft, leftValues, leftLabels, true, gap, ascent, lineHeight);
        drawValueLabels(canvas, axisRight, rightValues, rightLabels, false, gap, ascent, lineHeight);

        if (description.isEnabled()) {
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - gap, getHeight() - gap - legendExtent
                    - textPaint.getFontMetrics().descent, textPaint);
        }
        if (legend.isEnabled()) {
            float x = gap;
            float y = getHeight() - gap - lineHeight;
            float form = 8f * density;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(legend.getTextColor());
            paint.setStyle(Paint.Style.FILL);
            for (BarDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, y + (lineHeight - form) / 2f, x + form, y + (lineHeight + form) / 2f, paint);
                x += form + gap;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y + ascent, textPaint);
                x += textPaint.measureText(label) + 2 * gap;
            }
        }

        if (marker != null && highlightSet >= 0 && highlightSet < data.getDataSets().size()) {
            BarDataSet set = data.getDataSets().get(highlightSet);
            if (highlightEntry < set.getEntries().size()) {
                BarEntry entry = set.getEntries().get(highlightEntry);
                if (entry.getX() >= viewStart && entry.getX() <= viewStart + visibleRange) {
                    // The marker gets a fresh Highlight rather than one that describes the tapped
                    // bar, which is what MPAndroidChart passes.
                    marker.refreshContent(entry, new Highlight());
                    float[] p = toPixels(entry.getX(), entry.getY() * phaseY, axisOf(set));
                    marker.draw(canvas, p[0], p[1]);
                }
            }
        }
    }

    private void drawValueGrid(Canvas canvas, YAxis axis, float[] values) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) return;
        for (float value : values) {
            float[] p = toPixels(viewStart, value, axis);
            if (isHorizontal()) canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
            else canvas.drawLine(content.left, p[1], content.right, p[1], paint);
        }
    }

    private void drawValueLabels(Canvas canvas, YAxis axis, float[] values, String[] labels,
                                 boolean leftAxis, float gap, float ascent, float lineHeight) {
        if (!showsLabels(axis)) return;
        textPaint.setColor(axis.getTextColor());
        float descent = textPaint.getFontMetrics().descent;
        for (int i = 0; i < values.length; i++) {
            float[] p = toPixels(viewStart, values[i], axis);
            if (isHorizontal()) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                float y = leftAxis ? content.top - gap - descent : content.bottom + gap + ascent;
                canvas.drawText(labels[i], p[0], y, textPaint);
            } else {
                textPaint.setTextAlign(leftAxis ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = leftAxis ? content.left - gap : content.right + gap;
                canvas.drawText(labels[i], x, p[1] + lineHeight / 2f - descent, textPaint);
            }
        }
    }

    private void drawBars(Canvas canvas) {
        boolean horizontal = isHorizontal();
        float half = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        List<BarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            YAxis axis = axisOf(set);
            // bars start at zero, or at the axis end nearest to it when zero is off the axis
            float base = Math.max(axis.getAxisMinimum(), Math.min(0f, axis.getAxisMaximum()));
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float[] a = toPixels(entry.getX() - half, base, axis);
                float[] b = toPixels(entry.getX() + half, entry.getY() * phaseY, axis);
                RectF bar = new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                        Math.max(a[0], b[0]), Math.max(a[1], b[1]));
                paint.setColor(set.getColor());
                canvas.drawRect(bar, paint);
                if (s == highlightSet && i == highlightEntry) {
                    paint.setColor(set.getHighLightColor());
                    paint.setAlpha(120);
                    canvas.drawRect(bar, paint);
                }
            }
        }
        // value labels after all bars, so no bar covers them
        float gap = 4.5f * density;
        for (BarDataSet set : sets) {
            if (!set.isDrawValuesEnabled()) continue;
            YAxis axis = axisOf(set);
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextAlign(horizontal ? Paint.Align.LEFT : Paint.Align.CENTER);
            for (BarEntry entry : set.getEntries()) {
                String label = set.getValueFormatter().getBarLabel(entry);
                float[] p = toPixels(entry.getX(), entry.getY() * phaseY, axis);
                if (horizontal) {
                    canvas.drawText(label, p[0] + gap, p[1] + textHeight() / 2f - textPaint.getFontMetrics().descent, textPaint);
                } else {
                    // Labels always go above the bar end here, even for negative values, which
                    // MPAndroidChart draws below the bar.
                    canvas.drawText(label, p[0], p[1] - gap, textPaint);
                }
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) return;
        for (LimitLine line : axis.getLimitLines()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * density);
            float[] dash = line.getDashIntervals();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(dash, line.getDashPhase()));
            float[] p = toPixels(viewStart, line.getLimit(), axis);
            if (isHorizontal()) canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
            else canvas.drawLine(content.left, p[1], content.right, p[1], paint);
            paint.setPathEffect(null);

            String label = line.getLabel();
            if (label == null || label.isEmpty()) continue;
            textPaint.setColor(line.getTextColor());
            LimitLine.LimitLabelPosition position = line.getLabelPosition();
            boolean atRight = position == LimitLine.LimitLabelPosition.RIGHT_TOP
                    || position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean atTop = position == LimitLine.LimitLabelPosition.LEFT_TOP
                    || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
            float gap = 4f * density;
            textPaint.setTextAlign(atRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
            if (isHorizontal()) {
                float x = atRight ? p[0] - gap : p[0] + gap;
                float y = atTop ? content.top + textHeight() : content.bottom - gap;
                canvas.drawText(label, x, y, textPaint);
            } else {
                float x = atRight ? content.right - gap : content.left + gap;
                float y = atTop ? p[1] - gap : p[1] + textHeight();
                canvas.drawText(label, x, y, textPaint);
            }
        }
    }
}
