/*
 * Edits a single goal time for the first profile in items, as an hour and minute picker row inside
 * a settings list whose other rows come from BlockSettingsAdapter. getItemViewType maps positions
 * to row types; type 3 becomes a GoalViewHolder and all other types go to the superclass. The goal
 * is kept in items.get(0).motivationalText as milliseconds in decimal text. It is read into the
 * pickers on bind and rewritten by the holder on every picker change. There is no per-app/combined
 * toggle.
 */
package app.blocklist2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;
import com.draterel.widget.LabelNumberPicker;

import app.applock.FocusProfile;

import java.util.ArrayList;

public class GoalBasedLimitAdapter extends BlockSettingsAdapter {

    public GoalBasedLimitAdapter(Fragment fragment, boolean proUnlocked, ArrayList<FocusProfile> items, Listener listener,
                                 ArrayList<FocusProfile> parentItems, Callbacks callbacks, Bundle profileArguments, boolean parentMode,
                                 boolean childMode) {
        // profileArguments must be non-null since "type" is read from it, and the fragment must be
        // attached for requireContext.
        super(fragment.requireContext(), fragment, proUnlocked, listener, items, callbacks, parentItems, profileArguments, parentMode, childMode, profileArguments.getInt("type"));
    }

    /**
     * Outside screen time the picker row (type 3) is at position 2, type 8 at position 3 and type
     * 2 at position 4. Positions from 8 on map to 7.
     */
    private int mapTypeGoal(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 8;
            case 4:
                return 2;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
        }
        return 7;
    }

    /**
     * Screen time layout: the picker row is at position 1 and there is no type 0 or 2 row.
     * Positions from 6 on map to 7.
     */
    private int mapTypeAlternate(int position) {
        switch (position) {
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
        }
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        return isScreenTime ? mapTypeAlternate(position) : mapTypeGoal(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoalViewHolder) {
            GoalViewHolder viewHolder = (GoalViewHolder) holder;
            FocusProfile profile = items.get(0);
            // Without pro, the picker ranges are narrowed on each bind. In screen time the hour
            // picker goes up to 1; otherwise the hour is capped at 0 and the minute at 30.
            if (!proUnlocked) {
                viewHolder.hourPicker.setLabelText(context.getString(R.string.pro));
                if (isScreenTime)
                    viewHolder.hourPicker.setMaxValue(1);
                else {
                    viewHolder.hourPicker.setMaxValue(0);
                    viewHolder.minutePicker.setMaxValue(30);
                }
            }
            int minutes = -1;
            try {
                // Integer.parseInt rejects null, non-numeric text and values above
                // Integer.MAX_VALUE, leaving minutes at -1. "1800000" gives 30 minutes.
                minutes = Integer.parseInt(profile.motivationalText) / (1000 * 60);
            } catch (Exception ignored) {
            }
            if (minutes > -1) {
                viewHolder.hourPicker.setValue(minutes / 60);
                viewHolder.minutePicker.setValue(minutes % 60);
            } else {
                // The 30 minute default is written back so the profile holds a readable value even
                // if the pickers are never moved.
                profile.motivationalText = "1800000";
                viewHolder.hourPicker.setValue(0);
                viewHolder.minutePicker.setValue(30);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3)
            return new GoalViewHolder(inflater.inflate(R.layout.item_goad_based_limit, parent, false));
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void saveTimeRanges() {
        if (isScreenTime) return;
        super.saveTimeRanges();
    }

    @Override
    protected void setupViews() {
        // Uses seven fixed rows, or seven header rows plus one row per profile. Screen time lowers
        // both counts by one, matching its shorter position map.
        if (items.size() == 1) {
            itemCount = 7;
        } else {
            itemCount = 7 + items.size();
            headerCount = 7;
        }
        if (isScreenTime) {
            itemCount--;
            headerCount--;
        }
    }

    private class GoalViewHolder extends RecyclerView.ViewHolder implements NumberPicker.OnValueChangeListener {
        LabelNumberPicker hourPicker;
        NumberPicker minutePicker;
        View minutesHeading;

        GoalViewHolder(View itemView) {
            super(itemView);
            hourPicker = itemView.findViewById(R.id.hour);
            hourPicker.setDisplayedValues(usageStatsQuery.getHourLabels());
            hourPicker.setOnValueChangedListener(this);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(11);

            minutePicker = itemView.findViewById(R.id.minutes);
            minutePicker.setDisplayedValues(usageStatsQuery.getMinuteLabels());
            minutePicker.setMaxValue(59);
            minutePicker.setOnValueChangedListener(this);
            minutePicker.setMinValue(0);

            minutesHeading = itemView.findViewById(R.id.minutes_heading);
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Saves (hours * 60 + minutes) * 60000, reading both pickers; 0 hours and 45 minutes
            // stores "2700000".
            items.get(0).motivationalText = String.valueOf((hourPicker.getValue() * 60 + minutePicker.getValue()) * 1000 * 60);
        }
    }
}
