package ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.draterel.widget.TimePreference;

/** Dialog with a 24-hour time picker for a TimePreference. */
public class TimePreferenceDialog extends PreferenceDialogFragmentCompat implements
        DialogPreference.TargetFragment {

    TimePicker timePicker = null;

    public static TimePreferenceDialog newInstance(String key) {
        TimePreferenceDialog dialog = new TimePreferenceDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // In 24-hour mode, the hour is set and read as 0-23 with no AM/PM conversion.
        timePicker.setIs24HourView(true);
        TimePreference timePreference = (TimePreference) getPreference();
        timePicker.setCurrentHour(timePreference.hour);
        timePicker.setCurrentMinute(timePreference.minute);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        // Kept in timePicker for onBindDialogView and onDialogClosed, which rely on this method
        // having run first.
        timePicker = new TimePicker(context);
        return (timePicker);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            TimePreference timePreference = (TimePreference) getPreference();
            timePreference.hour = timePicker.getCurrentHour();
            timePreference.minute = timePicker.getCurrentMinute();

            String time = TimePreference.formatTime(timePreference.hour,
                    timePreference.minute);

            // The value is stored only when callChangeListener(time) returns true. The hour and
            // minute fields have already been updated either way.
            if (timePreference.callChangeListener(time)) {
                timePreference.updateValue(time);
            }
        }
    }
}
