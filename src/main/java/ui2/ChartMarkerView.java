package ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.kidzoye.parentalcontrol.R;

import v2.h_2;

import w2.j_2;

import y2.c_2;

/** Chart marker view. And to set marker labels and other common logic between android charts library. */
@SuppressLint("ViewConstructor")
public class ChartMarkerView extends h_2 {
    private final boolean showMinuteUnits;
    private final boolean showPlainValue;
    private final String[] labels;
    private TextView labelView;
    private e3.d_2 offset;

    public ChartMarkerView(Context context, int layoutResource, boolean showMinuteUnits, boolean showPlainValue, String[] labels) {
        super(context, layoutResource);
        this.showMinuteUnits = showMinuteUnits;
        this.showPlainValue = showPlainValue;
        this.labels = labels;
        labelView = (TextView) findViewById(R.id.tvContent);
    }

    /**
     * Updates label's contents to fit with current bar.
     */
    @Override
    public void b(j_2 e, c_2 highlight) {
        String label;
        int val = (int) e.c();
        if (showPlainValue)
            label = (int) (e.c()) + "";
        else if (showMinuteUnits) {
            // Values under one show the fraction in the smaller unit: 0.5 gives 30s, and 2.7 gives
            // 2m.
            if (val == 0)
                label = ((int) (e.c() * 60)) + "s";
            else
                label = val + "m";
        } else {
            if (val == 0)
                label = ((int) (e.c() * 60)) + "m";
            else {
                // Example: 1.5 gives 1h30m, while 2.0 gives just 2h.
                label = val + "h";
                val = (int) ((e.c() - val) * 60);
                if (val != 0)
                    label += val + "m";
            }
        }
        // A label is appended only when e.f() is below labels.length; it is indexed by e.f()
        // truncated to int.
        if (this.labels != null && e.f() < this.labels.length)
            label += " . " + this.labels[(int) e.f()];
        labelView.setText(label);
        super.b(e, highlight);
    }

    @Override
    public e3.d_2 getOffset() {
        if (offset == null) {
            // Offset is half the width left and the full height up. It is cached on the first
            // call, so later size changes are not reflected.
            offset = new e3.d_2(-(getWidth() / 2), -getHeight());
        }
        return offset;
    }
}
