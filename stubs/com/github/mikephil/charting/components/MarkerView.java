// Stand-in for MPAndroidChart's MarkerView (library not served here): a view, inflated from a
// layout, that a chart draws at the highlighted value after refreshContent; subclasses fill it and
// may shift it with getOffset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private final MPPointF offset = new MPPointF(0f, 0f);

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before each draw with the highlighted entry; measures and lays out the view. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Shift of the view's top left corner from the highlighted point. */
    public MPPointF getOffset() {
        return offset;
    }

    /** Draws the view at the point posX, posY of the chart, moved by getOffset. */
    public void draw(Canvas canvas, float posX, float posY) {
        // Only getOffset is applied here; MPAndroidChart also shifts the marker so that it stays
        // inside the chart.
        MPPointF shift = getOffset();
        int saveId = canvas.save();
        canvas.translate(posX + shift.x, posY + shift.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
