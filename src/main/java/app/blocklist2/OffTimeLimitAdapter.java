/*
 * Runs a profile-settings list in which row view type 3 holds start and end times, each as an hour
 * picker and a minute picker, plus a per-app/combined toggle; other view types go to
 * BlockSettingsAdapter. Both times live in the first profile's motivationalText as a start:end
 * pair of millisecond values. Bind parses that pair into the four pickers and rewrites the text in
 * a normalized form. After that, each picker change replaces only its own half of the pair.
 * saveTimeRanges is overridden to do nothing, and setupViews uses five header rows.
 */
package app.blocklist2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.kidzoye.parentalcontrol.R;
import com.draterel.widget.LabelNumberPicker;

import app.applock.FocusProfile;

import java.util.ArrayList;

public class OffTimeLimitAdapter extends BlockSettingsAdapter {

    private final boolean toggleEnabled;

    public OffTimeLimitAdapter(Fragment fragment, boolean prochecker, ArrayList<FocusProfile> items, Listener listener, ArrayList<FocusProfile> parentItems, boolean toggleEnabled, Callbacks callbacks, Bundle data, boolean parentMode, boolean childMode) {
        super(fragment.requireContext(), fragment, prochecker, listener, items, callbacks, parentItems, data, parentMode, childMode, data.getInt("type"));
        this.toggleEnabled = toggleEnabled;
    }

    /**
     * 0→0, 1→1, 2→3, 3→4, 4→5, 5→6, rest 7, so position 2 is the picker row and type 2 never
     * occurs.
     */
    private int mapIndexToOffType(int index) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            default:
                return 7;
        }

    }

    /**
     * Screen-time table: 0→1, 1→3, 2→8, then 4 to 6, rest 7, so the picker row is position 1 and
     * types 0 and 2 never occur.
     */
    private int mapIndexToOffTypeAlt(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 8;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            default:
                return 7;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isScreenTime)
            return mapIndexToOffTypeAlt(position);
        return mapIndexToOffType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OffTimeViewHolder) {
            final OffTimeViewHolder viewHolder = (OffTimeViewHolder) holder;
            final FocusProfile usage = items.get(0);
            // Without pro the start-hour picker gets the pro label and the start pickers are
            // capped. In screen-time mode the start hour tops out at 1; otherwise the start is
            // held within the first 30 minutes (hour 0, minute up to 30). Only the start pickers
            // are capped here.
            if (!proUnlocked) {
                viewHolder.startHourPicker.setLabelText(context.getString(R.string.pro));
                if (isScreenTime)
                    viewHolder.startHourPicker.setMaxValue(1);
                else {
                    viewHolder.startHourPicker.setMaxValue(0);
                    viewHolder.startMinutePicker.setMaxValue(30);
                }
            }

            // stored as "<startMillis>:<endMillis>"
            int blockStartInMinutes = -1, blockEndInMinutes = -1;
            // 1800000 ms is 30 minutes; these defaults are used when motivationalText is null and
            // match the 0 h 30 min picker fallback below.
            String blockStartInMillis = "1800000";
            String blockEndInMillis = "1800000";
            String[] test;
            if (usage.motivationalText != null) {
                // A non-null text must hold two numeric parts around ':'; otherwise split or parse
                // throws here. For example, "5400000:7200000" gives a start of 90 minutes and an
                // end of 120 minutes.
                test = usage.motivationalText.split(":");
                blockStartInMinutes = (int) Long.parseLong(test[0]) / 60000;
                blockEndInMinutes = (int) Long.parseLong(test[1]) / 60000;
                blockStartInMillis = test[0];
                blockEndInMillis = test[1];
            }

            if (blockStartInMinutes > -1) {
                // Splits minutes into hour and minute, e.g. 90 minutes shows as hour 1, minute 30.
                viewHolder.startHourPicker.setValue(blockStartInMinutes / 60);
                viewHolder.startMinutePicker.setValue(blockStartInMinutes % 60);
            } else {
                // No stored start: show 0 h 30 min, the same time as the 1800000 default.
                viewHolder.startHourPicker.setValue(0);
                viewHolder.startMinutePicker.setValue(30);
            }
            if (blockEndInMinutes > -1) {
                viewHolder.endHourPicker.setValue(blockEndInMinutes / 60);
                viewHolder.endMinutePicker.setValue(blockEndInMinutes % 60);
            } else {
                viewHolder.endHourPicker.setValue(0);
                viewHolder.endMinutePicker.setValue(30);
            }

            // Writing the pair back turns a null text into "1800000:1800000", so onValueChange can
            // always split it into two parts.
            usage.motivationalText = blockStartInMillis + ":" + blockEndInMillis;
            if (toggleEnabled) {
                // The listener is detached while check() runs so the programmatic selection does
                // not fire onButtonChecked and trigger another rebind.
                viewHolder.toggleGroup.removeOnButtonCheckedListener(viewHolder);

                if (!usage.combineUsage) {
                    viewHolder.toggleGroup.check(R.id.per_app);
                } else {
                    viewHolder.toggleGroup.check(R.id.combined);
                }
                viewHolder.toggleGroup.addOnButtonCheckedListener(viewHolder);
            } else {
                viewHolder.toggleGroup.setVisibility(View.GONE);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 3) {
            return new OffTimeViewHolder(inflater.inflate(R.layout.item_off_time_limit, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Left empty, so the base class's save step never runs for this adapter.
     */
    @Override
    public void saveTimeRanges() {

    }

    @Override
    protected void setupViews() {
        final int count = items.size();
        // A single profile gives five rows; otherwise there are five headers plus one row per
        // profile, e.g. two profiles give 7.
        if (count == 1) {
            itemCount = 5;
        } else {
            itemCount = count + 5;
            headerCount = 5;
        }
    }

    /**
     * ViewHolder for the two hour/minute pickers and the per-app/combined toggle
     */
    private class OffTimeViewHolder extends RecyclerView.ViewHolder implements NumberPicker.OnValueChangeListener, MaterialButtonToggleGroup.OnButtonCheckedListener {

        LabelNumberPicker startHourPicker;
        NumberPicker startMinutePicker;
        LabelNumberPicker endHourPicker;
        NumberPicker endMinutePicker;
        MaterialButtonToggleGroup toggleGroup;
        MaterialButton perAppButton, combinedButton;

        OffTimeViewHolder(View itemView) {
            super(itemView);
            startHourPicker = itemView.findViewById(R.id.hour);
            // Hours run from 0 to 11, so each time can be at most 11 h 59 min.
            startHourPicker.setDisplayedValues(usageStatsQuery.getHourLabels());
            startHourPicker.setOnValueChangedListener(this);
            startHourPicker.setMinValue(0);
            startHourPicker.setMaxValue(11);

            startMinutePicker = itemView.findViewById(R.id.minutes);
            startMinutePicker.setDisplayedValues(usageStatsQuery.getMinuteLabels());
            startMinutePicker.setMaxValue(59);
            startMinutePicker.setOnValueChangedListener(this);
            startMinutePicker.setMinValue(0);

            endHourPicker = itemView.findViewById(R.id.hour1);
            endHourPicker.setDisplayedValues(usageStatsQuery.getHourLabels());
            endHourPicker.setOnValueChangedListener(this);
            endHourPicker.setMinValue(0);
            endHourPicker.setMaxValue(11);

            endMinutePicker = itemView.findViewById(R.id.minutes1);
            endMinutePicker.setDisplayedValues(usageStatsQuery.getMinuteLabels());
            endMinutePicker.setMaxValue(59);
            endMinutePicker.setOnValueChangedListener(this);
            endMinutePicker.setMinValue(0);

            toggleGroup = itemView.findViewById(R.id.group_switch);
            perAppButton = itemView.findViewById(R.id.per_app);
            combinedButton = itemView.findViewById(R.id.combined);

        }

        @Override
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
            // Checking combined sets true, checking per_app sets false, and unchecking either
            // gives the reverse.
            items.get(0).combineUsage = (checkedId == R.id.combined) == isChecked;
            notifyItemChanged(getAdapterPosition());
        }


        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            final FocusProfile usage = items.get(0);
            // The picker's id tells which half of the pair to rewrite: the start pickers use hour
            // and minutes, and any other picker updates the end.
            if (picker.getId() == R.id.minutes || picker.getId() == R.id.hour) {
                int startTimeInMinutes = startHourPicker.getValue() * 60 + startMinutePicker.getValue();
                String[] min = usage.motivationalText.split(":");
                // Rebuilds only the start half and keeps the end, e.g. hour 1, minute 15 gives 75
                // minutes, stored as "4500000:<end>"; the largest possible value, 719 minutes,
                // still fits in an int after × 60000.
                usage.motivationalText = startTimeInMinutes * 60000 + ":" + min[1];
            } else {
                int endTimeInMinutes = endHourPicker.getValue() * 60 + endMinutePicker.getValue();
                String[] min = usage.motivationalText.split(":");
                // Same rebuild for the end half, keeping the stored start unchanged.
                usage.motivationalText = min[0] + ":" + endTimeInMinutes * 60000;
            }
        }
    }

}
