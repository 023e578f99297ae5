/*
 * Sheet variant with type code "2" that edits time ranges. When its intervals adapter reports a
 * hint click, the sheet opens a range time picker seeded with the current time, and the chosen
 * start and end go back to the adapter to be inserted in order. The sheet itself serves as the
 * adapter's listener, callbacks and hint listener.
 */
package app.editors;

import android.os.Bundle;
import android.view.View;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;
import java.util.Calendar;

import app.applock.FocusProfile;
import app.blocklist2.IntervalsLimitAdapter;
import app.util.PreferenceStore;

public class TimeRangeBlockSheet extends BaseAppListSheet implements TimePickerDialog.OnTimeSetListener, IntervalsLimitAdapter.HintListener {
    @Override
    String getBlockType() {
        return "2";
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> list, ArrayList<FocusProfile> originalList, int position, boolean showGrayScaleDefaultTime) {
        adapter = new IntervalsLimitAdapter(requireContext(), this, DrateRelApplication.isBillingEnabled(), list,
                this, this, this, originalList, getArguments(), true, showGrayScaleDefaultTime);
    }

    @Override
    public void onHintClicked() {
        final Calendar calendar = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                android.text.format.DateFormat.is24HourFormat(context));
        tpd.setThemeDark(PreferenceStore.getInstance(context).isDarkMode());
        // The picker is shown with the activity's platform fragment manager, not with this
        // fragment's own manager.
        tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Called by the time picker; the cast holds because setupAdapter here always creates an
     * IntervalsLimitAdapter.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDayStart, int minuteStart, int hourOfDayEnd, int minuteEnd) {
        ((IntervalsLimitAdapter) adapter).addRangeSorted(hourOfDayStart, minuteStart, hourOfDayEnd, minuteEnd);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
