/*
 * Lets the user add time ranges for the profiles listed by an IntervalsLimitAdapter. Tapping the
 * hint opens a start-and-end time picker. The range chosen there comes back through onTimeSet,
 * which passes it to the adapter's addRangeSorted. The fragment serves both as the adapter's hint
 * listener and as the picker's callback.
 */
package com.draterel.profile.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;

import ui2.RangeTimePickerFragment;

import app.applock.FocusProfile;
import app.blocklist2.IntervalsLimitAdapter;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;

public class BlockingHourFragment extends BaseAppListFragment implements TimePickerDialog.OnTimeSetListener, IntervalsLimitAdapter.HintListener {

    @Override
    protected void setupList(ArrayList<FocusProfile> list, ArrayList<FocusProfile> list2, int size, Bundle bundle, boolean isInstalledApps) {
        adapter = new IntervalsLimitAdapter(requireContext(), this, isProUser(), list, this, this, this, list2, bundle, false, isInstalledApps);
    }

    @Override
    public void onHintClicked() {
        // The picker opens at the current hour and minute. It uses 24-hour form only when the
        // device is set that way, and it follows the stored dark-mode preference.
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timepicker = RangeTimePickerFragment.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(context));
        timepicker.setThemeDark(PreferenceStore.getInstance(context).isDarkMode());
        timepicker.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDayStart, int minuteStart, int hourOfDayEnd, int minuteEnd) {
        ((IntervalsLimitAdapter) adapter).addRangeSorted(hourOfDayStart, minuteStart, hourOfDayEnd, minuteEnd);
    }

    @Override
    String getType() {
        return "2";
    }
}
