/*
 * Runs a profile-settings list in which row view type 3 is a count picker (1 to 1000) with a
 * caption and a per-app/combined toggle; every other view type goes to BlockSettingsAdapter.
 * getItemViewType picks a position-to-type table by isScreenTime, which also decides whether the
 * caption reads as launches or screen unlocks. The count is kept as a plain number string in the
 * first profile's motivationalText. Bind clamps that count and writes it back, and the holder's
 * listeners update it and the toggle flag as the user changes them. In screen-time mode
 * saveTimeRanges does nothing.
 */
package app.blocklist2;

import android.content.Context;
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

import app.applock.FocusProfile;

import java.util.ArrayList;

public class LaunchLimitAdapter extends BlockSettingsAdapter {
    private final boolean toggleEnabled;
    /**
     * Format strings with one placeholder for the count; showValueText picks one by isScreenTime.
     */
    private String launchesLabel, screenUnlocksLabel;

    public LaunchLimitAdapter(Context context, Fragment fragment, boolean prochecker, ArrayList<FocusProfile> items, Listener listener, Callbacks callbacks, ArrayList<FocusProfile> parentItems, boolean toggleEnabled, Bundle data, boolean parentMode, boolean childMode) {
        super(context, fragment, prochecker, listener, items, callbacks, parentItems, data, parentMode, childMode, data.getInt("type"));
        this.toggleEnabled = toggleEnabled;
        launchesLabel = context.getString(R.string.launches);
        screenUnlocksLabel = context.getString(R.string.screen_unlocks);
    }

    /**
     * Positions 0 to 6 map to themselves and later ones to 7, so position 3 is the picker row
     * (type 3).
     */
    private int mapIndexToFlatType(int index) {
        switch (index) {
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
            default:
                return 7;
        }
    }

    /**
     * Screen-time table: 0→1, 1→3, 2→8, 3→4, 4→5, 5→6, rest 7, so the picker row is position 1 and
     * types 0 and 2 never occur.
     */
    private int mapIndexToLaunchType(int index) {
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
            return mapIndexToLaunchType(position);
        return mapIndexToFlatType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LaunchViewHolder) {
            final LaunchViewHolder viewHolder = (LaunchViewHolder) holder;
            final FocusProfile profile = items.get(0);
            if (toggleEnabled) {
                // The listener is detached while check() runs so the programmatic selection does
                // not fire onButtonChecked and trigger another notifyItemChanged.
                viewHolder.toggleGroup.removeOnButtonCheckedListener(viewHolder);

                if (!profile.combineUsage) {
                    viewHolder.toggleGroup.check(R.id.per_app);
                } else {
                    viewHolder.toggleGroup.check(R.id.combined);
                }
                viewHolder.toggleGroup.addOnButtonCheckedListener(viewHolder);
            } else {
                viewHolder.toggleGroup.setVisibility(View.GONE);
            }

            // 1000 stays as the fallback when motivationalText is null or not a number.
            int value = 1_000;
            try {
                value = Integer.parseInt(profile.motivationalText);
            } catch (Exception ignored) {
            }
            // Clamps to the picker's 1 to 1000 range, e.g. "0" becomes 1 and "5000" becomes 1000,
            // and the clamped value is written back so the stored text matches what is shown.
            value = Math.max(1, Math.min(1000, value));
            profile.motivationalText = String.valueOf(value);
            viewHolder.showValueText(value);
            viewHolder.valuePicker.setValue(value);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 3) {
            return new LaunchViewHolder(inflater.inflate(R.layout.item_nol_limit, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void saveTimeRanges() {
        // In screen-time mode the base class's save step is skipped entirely.
        if (isScreenTime) return;
        super.saveTimeRanges();
    }

    @Override
    protected void setupViews() {
        final int count = items.size();
        // A single profile gives six rows; otherwise there are six headers plus one row per
        // profile, e.g. two profiles give 8.
        if (count == 1) {
            itemCount = 6;
        } else {
            itemCount = count + 6;
            headerCount = 6;
        }
    }

    /**
     * ViewHolder for the launch/unlock count picker and the per-app/combined toggle
     */
    private class LaunchViewHolder extends RecyclerView.ViewHolder implements MaterialButtonToggleGroup.OnButtonCheckedListener, NumberPicker.OnValueChangeListener {

        NumberPicker valuePicker;
        TextView timeText;
        MaterialButtonToggleGroup toggleGroup;
        MaterialButton perAppButton, combinedButton;

        LaunchViewHolder(View itemView) {
            super(itemView);


            valuePicker = itemView.findViewById(R.id.numberPicker);
            // This range matches the clamp applied at bind time.
            valuePicker.setMinValue(1);
            valuePicker.setMaxValue(1000);
            valuePicker.setOnValueChangedListener(this);
            timeText = itemView.findViewById(R.id.time_selected);

            toggleGroup = itemView.findViewById(R.id.group_switch);
            perAppButton = itemView.findViewById(R.id.per_app);
            combinedButton = itemView.findViewById(R.id.combined);
        }

        private void showValueText(int value) {
            if (isScreenTime) {
                // Fills the format's placeholder with the count, e.g. 12, using the unlocks or
                // launches wording.
                timeText.setText(String.format(screenUnlocksLabel, value));
            } else {
                timeText.setText(String.format(launchesLabel, value));

            }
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
            // Stores the new count directly as text and refreshes the caption to match.
            items.get(0).motivationalText = String.valueOf(newVal);
            showValueText(newVal);
        }
    }

}
