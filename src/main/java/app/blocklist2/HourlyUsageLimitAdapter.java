/*
 * Runs a profile-settings list in which row view type 3 is a minute picker with a per-app/combined
 * toggle, and every other view type is built and bound by BlockSettingsAdapter. getItemViewType
 * picks one of two position-to-type tables depending on isScreenTime. onBindViewHolder loads the
 * first profile's motivationalText, which holds milliseconds as a decimal string, into the picker.
 * The holder's listeners write picker and toggle changes back into that same first profile.
 * setupViews sets the row and header counts the base class works from.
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

import app.applock.FocusProfile;
import app.util.UsageStatsQuery;

import java.util.ArrayList;

public class HourlyUsageLimitAdapter extends BlockSettingsAdapter {

    /**
     * Labels the minute pickers show in place of their raw numbers; fetched once and shared by
     * every HourlyViewHolder this adapter creates.
     */
    private final String[] minuteLabels;
    /**
     * When false, bind hides the per-app/combined toggle instead of syncing it.
     */
    private final boolean toggleEnabled;

    public HourlyUsageLimitAdapter(Fragment fragment, boolean prochecker, ArrayList<FocusProfile> items, Listener listener, ArrayList<FocusProfile> parentItems, boolean toggleEnabled, Callbacks callbacks, Bundle data,boolean parentMode, boolean childMode) {
        super(fragment.requireContext(), fragment, prochecker, listener, items, callbacks, parentItems,data,parentMode,childMode,data.getInt("type"));
        this.toggleEnabled = toggleEnabled;
        minuteLabels = UsageStatsQuery.getInstance(fragment.requireContext()).getMinuteLabels();
    }

    /**
     * Positions 0 to 6 map to themselves and any later position maps to 7, so position 3 is the
     * only picker row (type 3).
     */
    private int mapIndexToType(int index) {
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
     * Screen-time table: 0→1, 1→2, 2→3, 3→8, 4 to 6 unchanged, rest 7, so the picker row moves to
     * position 2 and type 0 never occurs.
     */
    private int mapIndexToTypeWithCombined(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 8;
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

    @Override
    public int getItemViewType(int position) {
        if(isScreenTime)
            return mapIndexToTypeWithCombined(position);
        return mapIndexToType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HourlyViewHolder) {
            final HourlyViewHolder viewHolder = (HourlyViewHolder) holder;
            // All picker state is kept on items.get(0), so items must hold at least one profile.
            final FocusProfile usage = items.get(0);
            // Without pro the picker stops at 10, capping the limit at ten minutes.
            if(!proUnlocked){
                viewHolder.minutePicker.setMaxValue(10);
            }
            int value = -1;
            try {
                // motivationalText holds milliseconds, e.g. "300000" / 60000 = 5 minutes; a null
                // or non-numeric text throws, is swallowed, and leaves value at -1.
                value = Integer.parseInt(usage.motivationalText) / 60000;
            } catch (Exception ignored) {
            }

            try {
                if (value > -1) {
                    // The modulo keeps the value inside the picker's 0 to 59 range, e.g. "5400000"
                    // is 90 minutes and shows as 30.
                    viewHolder.minutePicker.setValue(value % 60);
                } else {
                    // default of five minutes
                    usage.motivationalText = "300000";
                    viewHolder.minutePicker.setValue(5);
                }
            } catch (Exception ignored) {
            }
            if (toggleEnabled) {
                // The listener is detached while check() runs so this programmatic selection does
                // not fire onButtonChecked, which would rewrite combineUsage and call
                // notifyItemChanged, rebinding the row again.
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

        // Only type 3 gets the hourly layout; all other types come from the base adapter.
        if (viewType == 3) {
            return new HourlyViewHolder(inflater.inflate(R.layout.item_hourly_usage_limit, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void setupViews() {
        final int count = items.size();
        // A single profile gives six rows; otherwise each profile adds a row after six headers,
        // e.g. three profiles give itemCount 9 with headerCount 6.
        if (count == 1) {
            itemCount = 6;
        } else {
            itemCount = count + 6;
            headerCount = 6;
        }
    }

    /**
     * ViewHolder for the hourly minute picker and the per-app/combined toggle
     */
    private class HourlyViewHolder extends RecyclerView.ViewHolder implements MaterialButtonToggleGroup.OnButtonCheckedListener, NumberPicker.OnValueChangeListener {

        NumberPicker minutePicker;
        MaterialButtonToggleGroup toggleGroup;
        MaterialButton perAppButton, combinedButton;

        HourlyViewHolder(View itemView) {
            super(itemView);
            minutePicker = itemView.findViewById(R.id.minutes);
            minutePicker.setDisplayedValues(minuteLabels);
            minutePicker.setMaxValue(59);
            minutePicker.setOnValueChangedListener(this);
            minutePicker.setMinValue(0);
            toggleGroup = itemView.findViewById(R.id.group_switch);
            perAppButton = itemView.findViewById(R.id.per_app);
            combinedButton = itemView.findViewById(R.id.combined);
        }

        @Override
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
            // One event is enough to derive the state: checking combined gives true, checking
            // per_app gives false, and unchecking either gives the opposite of the checking case.
            items.get(0).combineUsage = (checkedId == R.id.combined) == isChecked;
            // Rebinds this row so the toggle is re-synced from the stored flag.
            notifyItemChanged(getAdapterPosition());
        }


        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            FocusProfile usage = items.get(0);
            // Reads the picker's current value and stores minutes × 60000, e.g. 7 becomes
            // "420000", the format onBindViewHolder parses.
            usage.motivationalText = String.valueOf(minutePicker.getValue() * 60000);
        }
    }

}
