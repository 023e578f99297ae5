package pickers;

import com.borax12.materialdaterangepicker.time.TimePickerDialog;

import ui2.RangeTimePickerFragment;

/**
 * Builds the range time picker (start and end time) used by the interval editors.
 */
public class TimePickerFactory {

    public static TimePickerDialog create(TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute,
                                          boolean use24HourMode) {
        return RangeTimePickerFragment.newInstance(listener, hourOfDay, minute, use24HourMode);
    }
}
