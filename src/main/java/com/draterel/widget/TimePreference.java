/*
 * A dialog preference that stores a time of day as an "HH:mm" string. Its static helpers convert
 * between that string and separate hour and minute numbers, falling back to 0 on any parse
 * failure. The public hour and minute fields are filled from the stored or default value when the
 * preference is initialised.
 */
package com.draterel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference extends DialogPreference {
    public int hour = 0;
    public int minute = 0;

    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    public static int parseHour(String value) {
        try {
            // "7:5" gives 7. Both non-numeric text and a null value are caught and give 0.
            return Integer.parseInt(value.split(":")[0]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseMinute(String value) {
        try {
            // A value without a colon, such as "12", has no second part, so the caught exception
            // gives 0.
            return Integer.parseInt(value.split(":")[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatTime(int hourOfDay, int minute) {
        // Both parts are zero-padded to two digits: (7, 5) gives "07:05".
        return String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
    }

    public void updateValue(String time) {
        // The hour and minute fields are not updated here.
        persistString(time);
        // The summary shows the new time.
        notifyChanged();
    }

    // Read Default Value
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    // Read Value
    @Override
    protected void onSetInitialValue(boolean restore, Object def) {
        String time;
        if (restore) {
            if (def == null) {
                time = getPersistedString("00:00");
            } else {
                time = getPersistedString(def.toString());
            }
        } else {
            // When not restoring, the default is used as is, so a null default here throws rather
            // than falling back to "00:00".
            time = def.toString();
        }
        hour = parseHour(time);
        minute = parseMinute(time);
    }
}
