// Stand-in for vipulasri's TimelineView (library not served here): a view that draws its marker
// drawable in the middle and a vertical line from the top edge to the marker and from the marker
// to the bottom edge, so the rows of a list join into one timeline.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    private Drawable marker;
    private final int markerSize;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect markerBounds = new Rect();

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markerSize = Math.round(24 * density);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
    }

    /** The drawable drawn as this row's point on the line. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(markerSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(markerSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int size = Math.min(markerSize, Math.min(width, height));
        int centerX = left + width / 2;
        int centerY = top + height / 2;
        markerBounds.set(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
        // Both halves of the line are always drawn; the library's TimelineView can leave out the
        // top or bottom half on the first or last row.
        canvas.drawLine(centerX, 0, centerX, markerBounds.top, linePaint);
        canvas.drawLine(centerX, markerBounds.bottom, centerX, getHeight(), linePaint);
        if (marker != null) {
            marker.setBounds(markerBounds);
            marker.draw(canvas);
        }
    }
}
