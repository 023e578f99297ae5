// Stand-in for borax12 MaterialDateRangePicker's RadialPickerLayout (library not served here): the
// view in which one time of the range is picked; here it holds an android TimePicker.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {

    private final TimePicker timePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        timePicker = new TimePicker(context);
        addView(timePicker);
    }

    public void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        timePicker.setIs24HourView(is24HourMode);
        // the Integer setters and getters are the ones of API level 21, the app's minimum
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    /** The picked hour of day, 0 to 23. */
    public int getHours() {
        return timePicker.getCurrentHour();
    }

    public int getMinutes() {
        return timePicker.getCurrentMinute();
    }
}
