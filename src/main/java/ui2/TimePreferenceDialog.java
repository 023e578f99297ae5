package ui2;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.g_2;

import com.draterel.widget.TimePreference;

/** Dialog with a 24-hour time picker for a TimePreference. */
public class TimePreferenceDialog extends g_2 implements
        DialogPreference.a_2 {

    TimePicker timePicker = null;

    @Override
    public Preference C(CharSequence key) {
        return K3();
    }

    @Override
    protected void M3(View view) {
        super.M3(view);
        // In 24-hour mode, the hour is set and read as 0-23 with no AM/PM conversion.
        timePicker.setIs24HourView(true);
        TimePreference timePreference = (TimePreference) K3();
        timePicker.setCurrentHour(timePreference.hour);
        timePicker.setCurrentMinute(timePreference.minute);
    }

    @Override
    protected View N3(Context context) {
        // Kept in timePicker for M3 and O3, which rely on this method having run first.
        timePicker = new TimePicker(context);
        return (timePicker);
    }

    @Override
    public void O3(boolean positiveResult) {
        if (positiveResult) {
            TimePreference timePreference = (TimePreference) K3();
            timePreference.hour = timePicker.getCurrentHour();
            timePreference.minute = timePicker.getCurrentMinute();

            String time = TimePreference.formatTime(timePreference.hour,
                    timePreference.minute);

            // The value is stored only when e(time) returns true. The hour and minute fields have
            // already been updated either way.
            if (timePreference.e(time)) {
                timePreference.updateValue(time);
            }
        }
    }
}
