/*
 * A bottom sheet that edits the first focus rule of a list: the user chooses either a duration on
 * three pickers (days, hours, minutes) or a clock time, and whether to block app launch,
 * notifications or both. setupAdapter binds the views and restores a previously saved duration
 * from the rule. The toggle group switches which picker set is visible, and that visibility
 * decides which mode applyInputs reads. On save, applyInputs writes an end timestamp into the rule
 * and rejects it when no blocking is chosen; otherwise the rule is saved asynchronously and the
 * sheet is dismissed.
 */
package app.editors;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.kidzoye.parentalcontrol.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.applock.FocusProfile;
import app.base.AccessibilityOnboardingSheet;
import app.util.AppNavigator;
import app.util.UsageStatsQuery;

public class KeepAwaySheet extends BaseAppListSheet implements MaterialButtonToggleGroup.OnButtonCheckedListener, TimePicker.OnTimeChangedListener {

    private NumberPicker daysPicker, hoursPicker, minutesPicker;
    private TimePicker timePicker;
    private SwitchCompat blockAppLaunchSwitch, blockNotifSwitch;
    /**
     * The profile list passed to setupAdapter; every read and write in this class touches only its
     * first element.
     */
    private ArrayList<FocusProfile> rules;
    private FocusProfile original;
    /**
     * Clock-mode hour of day (0 to 23) and minute, kept in step with the time picker by
     * onTimeChanged.
     */
    private int hour, minutes;

    @Override
    String getBlockType() {
        return "3";
    }

    @Override
    protected void onPermissionResult() {
        // The notification switch may be absent from the layout, so every use of it is
        // null-checked; after the permission result it is turned on.
        if (blockNotifSwitch != null) {
            blockNotifSwitch.setChecked(true);
        }
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> profileArrayList, ArrayList<FocusProfile> ruleArrayList, int appcount, boolean usagePermission) {
        // rules.get(0) further down requires this list to hold at least one entry, otherwise it
        // throws.
        rules = profileArrayList;
        View view = getView();
        final View save = view.findViewById(R.id.save);
        save.setOnClickListener(this);

        timePicker = view.findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener(this);
        // The clock mode ends at the time the picker shows, also when it is saved unmoved.
        hour = timePicker.getCurrentHour();
        minutes = timePicker.getCurrentMinute();

        final UsageStatsQuery appsQuery = UsageStatsQuery.getInstance(context);
        daysPicker = view.findViewById(R.id.days);
        // Labels come from UsageStatsQuery; with days 0 to 29 the longest duration is 29 days, 23
        // hours, 59 minutes.
        daysPicker.setDisplayedValues(appsQuery.getDayLabels());
        daysPicker.setMinValue(0);
        daysPicker.setMaxValue(29);
        daysPicker.setValue(0);

        hoursPicker = view.findViewById(R.id.hour);
        hoursPicker.setDisplayedValues(appsQuery.getHourLabels());
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        hoursPicker.setValue(0);

        minutesPicker = view.findViewById(R.id.minutes);
        minutesPicker.setDisplayedValues(appsQuery.getMinuteLabels());
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(0);

        blockAppLaunchSwitch = view.findViewById(R.id.block_applaunch);
        blockNotifSwitch = view.findViewById(R.id.block_notif);

        if (blockNotifSwitch != null) {
            blockNotifSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
                // Notification blocking needs the accessibility service; without it the switch is
                // turned back off and the onboarding sheet opens. Turning it off fires this
                // listener again with checked false, which does nothing.
                if (checked && !AppNavigator.isAccessibilityServiceEnabled(context)) {
                    blockNotifSwitch.setChecked(false);
                    showPermissionDialog();
                }
            });
        }

        if (ruleArrayList.size() > 0) {
            original = ruleArrayList.get(0);
        }
        FocusProfile rule = rules.get(0);
        // Restore the previously chosen "days,hours,minutes" duration
        if (!TextUtils.isEmpty(rule.pausedUntil)) {
            // For example "2,5,30" restores 2 days, 5 hours, 30 minutes; any other number of parts
            // leaves the pickers at zero, and a non-numeric part throws NumberFormatException.
            String[] data = rule.pausedUntil.split(",");
            if (data.length == 3) {
                daysPicker.setValue(Integer.parseInt(data[0]));
                hoursPicker.setValue(Integer.parseInt(data[1]));
                minutesPicker.setValue(Integer.parseInt(data[2]));
            }
        }

        final MaterialButtonToggleGroup radioGroup = view.findViewById(R.id.group_switch);
        radioGroup.addOnButtonCheckedListener(this);

        blockAppLaunchSwitch.setChecked(rule.blockLaunch);
        if (blockNotifSwitch != null) {
            blockNotifSwitch.setChecked(rule.blockNotification);
        }
    }

    @Override
    public void onAddMoreClicked() {

    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean checked) {
        // The visible picker set is the mode applyInputs reads back when saving. The button that
        // loses its check changes nothing; the one checked picks the mode.
        if (!checked) {
            return;
        }
        final boolean isChecked = checkedId == R.id.combined;
        if (isChecked) {
            setPickersVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
        } else {
            setPickersVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Also shows or hides the two colon separators between the pickers, but only once the view
     * exists.
     */
    private void setPickersVisibility(final int visibility) {
        daysPicker.setVisibility(visibility);
        hoursPicker.setVisibility(visibility);
        minutesPicker.setVisibility(visibility);
        final View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.colon).setVisibility(visibility);
            rootView.findViewById(R.id.colon1).setVisibility(visibility);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        minutes = minute;
    }

    @Override
    public void onClick(View view) {
        // The base click handling runs first; saveRule then runs for every view whose click
        // listener is this sheet.
        super.onClick(view);
        saveRule();
    }

    private void showPermissionDialog() {
        new AccessibilityOnboardingSheet().show(getParentFragmentManager(), "accessibility");
    }

    private void saveRule() {
        // true means invalid input: the toast was shown and the sheet stays open, while the rule
        // object has already been changed in memory but not saved.
        if (applyInputs()) {
            return;
        }
        database.saveRuleAsync(rules.get(0), installedApp);
        dismiss();
    }

    /**
     * Copies the picker and switch values into the rule. Returns true when
     * neither launch nor notification blocking is selected.
     */
    private boolean applyInputs() {
        final FocusProfile rule = rules.get(0);
        final Calendar calendar = Calendar.getInstance();
        // Every one of the seven weekdays is marked active, so the rule applies on all days.
        for (int i = 0; i < 7; i++) {
            rule.activeDays[i] = true;
        }
        if (timePicker.getVisibility() == View.VISIBLE) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            // If the chosen time has already passed today it moves to tomorrow: at 18:00, picking
            // 07:30 gives 07:30 the next day, while 20:00 stays today. Seconds and milliseconds
            // keep their current values, so picking the current minute also yields tomorrow.
            if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
            }
            // The end time is stored as epoch milliseconds in text form; clock mode leaves
            // pausedUntil unchanged.
            rule.motivationalText = String.valueOf(calendar.getTimeInMillis());
        } else {
            // Duration mode adds the picker values to now: at 10:00, 1 day 2 hours 30 minutes ends
            // at 12:30 the next day. pausedUntil keeps the "d,h,m" text that setupAdapter
            // restores.
            calendar.add(Calendar.DATE, daysPicker.getValue());
            calendar.add(Calendar.HOUR_OF_DAY, hoursPicker.getValue());
            calendar.add(Calendar.MINUTE, minutesPicker.getValue());
            rule.motivationalText = String.valueOf(calendar.getTimeInMillis());
            rule.pausedUntil = daysPicker.getValue() + "," + hoursPicker.getValue() + "," + minutesPicker.getValue();
        }
        rule.blockLaunch = blockAppLaunchSwitch.isChecked();
        if (blockNotifSwitch != null) {
            // Without the switch, blockNotification keeps its earlier value, and that value still
            // counts in the check below.
            rule.blockNotification = blockNotifSwitch.isChecked();
        }
        if (!rule.blockLaunch && !rule.blockNotification) {
            Toast.makeText(context, R.string.what_block_err, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters that the XML sets on the root are
        // not applied.
        return inflater.inflate(R.layout.item_keep_away_limit_btm, null);
    }
}
