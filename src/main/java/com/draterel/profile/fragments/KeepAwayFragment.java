/*
 * Edits a single rule, the first entry of the list given to setupList. Its end is set either as a
 * clock time, taken at its next occurrence, or as a span of days, hours and minutes from now. The
 * user also picks whether launches, notifications or both are blocked. Saving runs applyInputs,
 * which writes these values into the rule and refuses a rule that blocks nothing. Only an accepted
 * rule is saved through the repository before the activity closes.
 */
package com.draterel.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.kidzoye.parentalcontrol.R;

import app.applock.FocusProfile;
import app.util.NotificationAccess;
import app.util.UsageStatsQuery;

import java.util.ArrayList;
import java.util.Calendar;

public class KeepAwayFragment extends BaseAppListFragment implements MaterialButtonToggleGroup.OnButtonCheckedListener, TimePicker.OnTimeChangedListener {

    /**
     * The clock time last shown by timePicker, seeded in setupList and kept current by
     * onTimeChanged. applyInputs reads these fields, not the picker.
     */
    private int selectedHour;
    private int selectedMinute;
    private ArrayList<FocusProfile> items;
    private TimePicker timePicker;
    private NumberPicker daysPicker;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private SwitchCompat appLaunchSwitch;
    private SwitchCompat notifSwitch;

    /**
     * Hides or shows the three duration pickers and their two colon separators as one group. The
     * colons are skipped while the fragment has no view.
     */
    private void setPickersVisibility(int newVisibility) {
        daysPicker.setVisibility(newVisibility);
        hoursPicker.setVisibility(newVisibility);
        minutesPicker.setVisibility(newVisibility);
        View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.colon).setVisibility(newVisibility);
            rootView.findViewById(R.id.colon1).setVisibility(newVisibility);
        }
    }

    /**
     * Turning the switch on without notification access flips it straight back off and calls
     * onChanged. Turning it off, or on with access, is left as it is.
     */
    private void onNotifCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !NotificationAccess.isGranted(context)) {
            notifSwitch.setChecked(false);
            onChanged();
        }
    }

    /**
     * applyInputs returns true on rejected input, so in that case nothing is saved and the screen
     * stays open.
     */
    private void saveAndClose() {
        if (applyInputs()) {
            return;
        }

        repository.saveRuleAsync(items.get(0), profile);
        getActivity().finish();
    }

    /**
     * Returns true when the input must be rejected. The rule is made active on all seven days in
     * either mode.
     */
    private boolean applyInputs() {
        Calendar calendar = Calendar.getInstance();
        FocusProfile focusProfile = items.get(0);
        for (int i = 0; i < 7; i++) {
            focusProfile.activeDays[i] = true;
        }

        if (timePicker.getVisibility() == View.VISIBLE) {
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);
            // A clock time already past today moves to tomorrow. At 22:00, choosing 07:30 gives
            // 07:30 on the next day, stored as epoch milliseconds in motivationalText.
            if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
            }
            focusProfile.motivationalText = String.valueOf(calendar.getTimeInMillis());
        } else {
            // Duration mode counts from now. At 10:00, 1 day, 2 hours and 30 minutes give 12:30
            // the next day, and pausedUntil keeps the raw picker values as "1,2,30".
            calendar.add(Calendar.DATE, daysPicker.getValue());
            calendar.add(Calendar.HOUR_OF_DAY, hoursPicker.getValue());
            calendar.add(Calendar.MINUTE, minutesPicker.getValue());
            focusProfile.motivationalText = String.valueOf(calendar.getTimeInMillis());
            focusProfile.pausedUntil = daysPicker.getValue() + "," + hoursPicker.getValue() + "," + minutesPicker.getValue();
        }

        focusProfile.blockLaunch = appLaunchSwitch.isChecked();
        if (notifSwitch != null) {
            focusProfile.blockNotification = notifSwitch.isChecked();
        }
        // The fields above are already written into the rule even when it is refused here.
        if (!focusProfile.blockLaunch && !focusProfile.blockNotification) {
            Toast.makeText(context, R.string.what_block_err, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The combined button selects the clock-time mode and every other button selects the
        // duration mode. The two modes are never visible at the same time. The button that loses
        // its check changes nothing.
        if (!isChecked) {
            return;
        }
        if (checkedId == R.id.combined) {
            setPickersVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
        } else {
            setPickersVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Instead of reloading a list, checks the notification switch again. If it was off and
     * notification access is still missing, its listener turns it back off.
     */
    @Override
    protected void reloadAdapter() {
        if (notifSwitch != null) {
            notifSwitch.setChecked(true);
        }
    }

    /**
     * Binds the views through getView(), so the view must already exist. It reads list.get(0), so
     * the list must not be empty.
     */
    @Override
    protected void setupList(ArrayList<FocusProfile> list, ArrayList<FocusProfile> list1, int size, Bundle bundle, boolean showRemove) {
        items = list;
        View rootView = getView();

        rootView.findViewById(R.id.save).setOnClickListener(this);

        timePicker = rootView.findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener(this);
        // The clock mode ends at the time the picker shows, also when it is saved unmoved.
        selectedHour = timePicker.getCurrentHour();
        selectedMinute = timePicker.getCurrentMinute();

        UsageStatsQuery query = UsageStatsQuery.getInstance(context);

        daysPicker = rootView.findViewById(R.id.days);
        daysPicker.setDisplayedValues(query.getDayLabels());
        // Duration ranges are 0–29 days, 0–23 hours and 0–59 minutes, each starting at 0, with
        // labels from UsageStatsQuery.
        daysPicker.setMinValue(0);
        daysPicker.setMaxValue(29);
        daysPicker.setValue(0);

        hoursPicker = rootView.findViewById(R.id.hour);
        hoursPicker.setDisplayedValues(query.getHourLabels());
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        hoursPicker.setValue(0);

        minutesPicker = rootView.findViewById(R.id.minutes);
        minutesPicker.setDisplayedValues(query.getMinuteLabels());
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(0);

        appLaunchSwitch = rootView.findViewById(R.id.block_applaunch);
        notifSwitch = rootView.findViewById(R.id.block_notif);
        if (notifSwitch != null) {
            notifSwitch.setOnCheckedChangeListener(this::onNotifCheckedChanged);
        }
        FocusProfile focusProfile = list.get(0);
        MaterialButtonToggleGroup group = rootView.findViewById(R.id.group_switch);
        // The listener reacts only to later checks, so the mode shown first comes from the layout.
        group.addOnButtonCheckedListener(this);
        appLaunchSwitch.setChecked(focusProfile.blockLaunch);
        if (notifSwitch != null) {
            notifSwitch.setChecked(focusProfile.blockNotification);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_keep_away_limit, null);
    }

    @Override
    public void onClick(View v) {
        saveAndClose();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    @Override
    String getType() {
        return "3";
    }
}
