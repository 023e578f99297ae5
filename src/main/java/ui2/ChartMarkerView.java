/*
 * Fills a chart marker's text from the highlighted entry's y value, as a plain integer, as minutes
 * with a seconds fallback, or as hours with minutes, optionally followed by a label chosen by x,
 * and places the marker centred above the point.
 */
package ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.kidzoye.parentalcontrol.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** Chart marker view. And to set marker labels and other common logic between android charts library. */
@SuppressLint("ViewConstructor")
public class ChartMarkerView extends MarkerView {
    private final boolean showMinuteUnits;
    private final boolean showPlainValue;
    private final String[] labels;
    private TextView labelView;
    private MPPointF offset;

    public ChartMarkerView(Context context, int layoutResource, boolean showMinuteUnits, boolean showPlainValue, String[] labels) {
        super(context, layoutResource);
        this.showMinuteUnits = showMinuteUnits;
        this.showPlainValue = showPlainValue;
        this.labels = labels;
        labelView = findViewById(R.id.tvContent);
    }

    /**
     * Updates label's contents to fit with current bar.
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String label;
        // val is y truncated toward zero; the branches below treat it as whole units and turn the
        // fraction into the smaller unit.
        int val = (int) e.getY();
        if (showPlainValue)
            label = (int) (e.getY()) + "";
        else if (showMinuteUnits) {
            if (val == 0)
                label = ((int) (e.getY() * 60)) + "s";
            else
                label = val + "m";
        } else {
            // Example: y 2.5 gives val 2 and "2h", then (2.5 - 2) * 60 = 30 makes "2h30m"; y 0.25
            // gives "15m"; y 3.0 gives just "3h".
            if (val == 0)
                label = ((int) (e.getY() * 60)) + "m";
            else {
                label = val + "h";
                val = (int) ((e.getY() - val) * 60);
                if (val != 0)
                    label += val + "m";
            }
        }
        // A label is appended only when e.getX() is below labels.length; it is indexed by
        // e.getX() truncated to int.
        if (this.labels != null && e.getX() < this.labels.length)
            label += " . " + this.labels[(int) e.getX()];
        labelView.setText(label);
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        if (offset == null) {
            // Built once from the size at the first call and then cached; the negative values
            // centre the marker horizontally and lift it above the point.
            offset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return offset;
    }
}
