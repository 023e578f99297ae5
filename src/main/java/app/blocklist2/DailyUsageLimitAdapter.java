/*
 * Edits a single daily time limit for the first profile in items, as an hour and minute picker row
 * inside a settings list whose other rows come from BlockSettingsAdapter. getItemViewType maps
 * each position to a row type; type 3 is built here as a DailyViewHolder and every other type goes
 * to the superclass. The limit is kept in items.get(0).motivationalText as milliseconds in decimal
 * text. onBindViewHolder reads it into the pickers, and the holder's value listener writes it back
 * on every change. An optional toggle sets the profile's combineUsage flag to per-app or combined.
 */
package app.blocklist2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.kidzoye.parentalcontrol.R;
import com.draterel.widget.LabelNumberPicker;

import app.applock.FocusProfile;

import java.util.ArrayList;

public class DailyUsageLimitAdapter extends BlockSettingsAdapter {

    /**
     * When false, the per-app/combined toggle row is hidden on bind instead of being synced with
     * combineUsage.
     */
    private final boolean showToggle;

    public DailyUsageLimitAdapter(Fragment fragment, boolean proUnlocked, ArrayList<FocusProfile> items, Listener listener, ArrayList<FocusProfile> parentItems,
                                  boolean showToggle, Callbacks callbacks, Bundle profileArguments, boolean parentMode, boolean childMode) {
        // Reads "type" from profileArguments before anything else, so profileArguments must be
        // non-null. requireContext throws IllegalStateException if the fragment is not attached.
        super(fragment.requireContext(), fragment, proUnlocked, listener, items, callbacks, parentItems, profileArguments, parentMode, childMode, profileArguments.getInt("type"));
        this.showToggle = showToggle;
    }


    /**
     * Outside screen time, positions 0 to 6 keep their number as the type and anything later maps
     * to 7, so the daily picker row (type 3) is at position 3.
     */
    private int mapTypeDirect(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
        }
        return 7;
    }

    /**
     * Screen time layout: there is no type 0 or 2 and type 8 is inserted, so the daily picker row
     * (type 3) sits at position 1. Positions from 6 on map to 7.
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
        return isScreenTime ? mapTypeAlternate(position) : mapTypeDirect(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DailyViewHolder) {
            DailyViewHolder viewHolder = (DailyViewHolder) holder;
            FocusProfile profile = items.get(0);
            // Without pro, the picker ranges are narrowed on every bind. In screen time the hour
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
                // The long is cast to int before the division; "5400000" gives 90 minutes, shown
                // as 1 hour and 30 minutes. Null or non-numeric text throws and leaves minutes at
                // -1.
                minutes = (int) Long.parseLong(profile.motivationalText) / (1000 * 60);
            } catch (Exception ignored) {

            }
            if (minutes > -1) {
                viewHolder.hourPicker.setValue(minutes / 60);
                viewHolder.minutePicker.setValue(minutes % 60);
            } else {
                // An unreadable value falls back to 30 minutes, and the default is written into
                // the profile so it holds a readable value even if the pickers are never moved.
                profile.motivationalText = "1800000";
                viewHolder.hourPicker.setValue(0);
                viewHolder.minutePicker.setValue(30);
            }

            viewHolder.titleView.setText(R.string.daily);

            if (showToggle) {
                // Detaching the listener while check() runs keeps the programmatic selection from
                // rewriting combineUsage and requesting another rebind of this row.
                viewHolder.toggleGroup.removeOnButtonCheckedListener(viewHolder);
                if (profile.combineUsage)
                    viewHolder.toggleGroup.check(R.id.combined);
                else
                    viewHolder.toggleGroup.check(R.id.per_app);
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
        if (viewType == 3)
            return new DailyViewHolder(inflater.inflate(R.layout.item_daily_usage_limit, parent, false));
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void saveTimeRanges() {
        if (isScreenTime) return;
        super.saveTimeRanges();
    }

    @Override
    protected void setupViews() {
        if (items.size() == 1) {
            // A single profile gets six fixed rows. With more profiles, the count is six header
            // rows plus one row per profile.
            itemCount = 6;
        } else {
            itemCount = 6 + items.size();
            headerCount = 6;
        }
    }

    private class DailyViewHolder extends RecyclerView.ViewHolder implements MaterialButtonToggleGroup.OnButtonCheckedListener, NumberPicker.OnValueChangeListener {
        TextView titleView;
        LabelNumberPicker hourPicker;
        NumberPicker minutePicker;
        MaterialButtonToggleGroup toggleGroup;
        MaterialButton perAppButton;
        MaterialButton combinedButton;

        DailyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.time_selected);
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

            toggleGroup = itemView.findViewById(R.id.group_switch);
            perAppButton = itemView.findViewById(R.id.per_app);
            combinedButton = itemView.findViewById(R.id.combined);
        }

        @Override
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
            // This fires for both checks and unchecks, in either order: checking combined or
            // unchecking per-app both mean combined usage.
            items.get(0).combineUsage = (checkedId == R.id.combined) == isChecked;
            notifyItemChanged(getAdapterPosition());
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Reads both pickers whichever one changed and stores milliseconds: 1 hour 30 minutes
            // gives (60 + 30) * 60000 = 5400000.
            items.get(0).motivationalText = String.valueOf((hourPicker.getValue() * 60 + minutePicker.getValue()) * 1000 * 60);
        }
    }
}
