/*
 * Edits a count limit for the first profile in items, either app launches or screen unlocks
 * depending on isScreenTime, as one picker row inside a settings list whose other rows come from
 * BlockSettingsAdapter. Position maps pick the row type; type 3 becomes a LaunchesViewHolder and
 * all other types go to the superclass. The count is kept in items.get(0).motivationalText as
 * decimal text. It is normalized on bind and replaced on every picker change. An optional toggle
 * sets the profile's combineUsage flag.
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

public class LaunchesLimitAdapter extends BlockSettingsAdapter {

    /**
     * Both labels are loaded once in the constructor and used as format patterns with the count as
     * argument.
     */
    private String launchesLabel;
    private String unlocksLabel;

    /**
     * When false, the per-app/combined toggle is hidden on bind instead of being synced with
     * combineUsage.
     */
    private final boolean showToggle;

    public LaunchesLimitAdapter(Fragment fragment, Context context, boolean proUnlocked, ArrayList<FocusProfile> items, Listener listener,
                                Callbacks callbacks, ArrayList<FocusProfile> parentItems, boolean showToggle, Bundle profileArguments,
                                boolean parentMode, boolean childMode) {
        super(context, fragment, proUnlocked, listener, items, callbacks, parentItems, profileArguments, parentMode, childMode, profileArguments.getInt("type"));
        this.showToggle = showToggle;
        launchesLabel = context.getString(R.string.launches);
        unlocksLabel = context.getString(R.string.screen_unlocks);
    }

    /**
     * Outside screen time, positions 0 to 6 keep their number as the type, so the count row (type
     * 3) is at position 3.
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
     * Screen time drops type 0 and inserts type 8 after the count row, which moves to position 2.
     */
    private int mapTypeAlternate(int position) {
        switch (position) {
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
        }
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        return isScreenTime ? mapTypeAlternate(position) : mapTypeDirect(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LaunchesViewHolder) {
            LaunchesViewHolder viewHolder = (LaunchesViewHolder) holder;
            FocusProfile profile = items.get(0);
            if (showToggle) {
                // The listener is detached during check() so the programmatic selection does not
                // rewrite combineUsage or request another rebind.
                viewHolder.toggleGroup.removeOnButtonCheckedListener(viewHolder);
                if (!profile.combineUsage)
                    viewHolder.toggleGroup.check(R.id.per_app);
                else
                    viewHolder.toggleGroup.check(R.id.combined);
                viewHolder.toggleGroup.addOnButtonCheckedListener(viewHolder);
            } else {
                viewHolder.toggleGroup.setVisibility(View.GONE);
            }
            // 1000 is kept when motivationalText is null or not an integer.
            int value = 1000;
            try {
                value = Integer.parseInt(profile.motivationalText);
            } catch (Exception ignored) {
            }
            // Values outside the picker's 1 to 1000 range are clamped before they are written back.
            value = Math.max(1, Math.min(1000, value));
            // Writing the clamped value back keeps the stored text in step with the picker: "0"
            // becomes "1", and unreadable text becomes "1000".
            profile.motivationalText = String.valueOf(value);
            viewHolder.updateLabel(value);
            viewHolder.countPicker.setValue(value);

        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3)
            return new LaunchesViewHolder(inflater.inflate(R.layout.item_nol_hourly_limit, parent, false));
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void setupViews() {
        // Uses six fixed rows, or six header rows plus one row per profile.
        if (items.size() == 1) {
            itemCount = 6;
        } else {
            itemCount = 6 + items.size();
            headerCount = 6;
        }
    }

    private class LaunchesViewHolder extends RecyclerView.ViewHolder implements MaterialButtonToggleGroup.OnButtonCheckedListener, NumberPicker.OnValueChangeListener {
        NumberPicker countPicker;
        TextView countLabel;
        MaterialButtonToggleGroup toggleGroup;
        MaterialButton perAppButton;
        MaterialButton combinedButton;

        LaunchesViewHolder(View itemView) {
            super(itemView);

            countPicker = itemView.findViewById(R.id.numberPicker);
            // This 1 to 1000 range is the same range onBindViewHolder clamps to before calling
            // setValue.
            countPicker.setMinValue(1);
            countPicker.setMaxValue(1000);
            countPicker.setOnValueChangedListener(this);
            countLabel = itemView.findViewById(R.id.time_selected);

            toggleGroup = itemView.findViewById(R.id.group_switch);
            perAppButton = itemView.findViewById(R.id.per_app);
            combinedButton = itemView.findViewById(R.id.combined);
        }

        /**
         * Picks the screen-unlock label in screen time and the launch label otherwise, filling in
         * the count.
         */
        private void updateLabel(int value) {
            if (isScreenTime)
                countLabel.setText(String.format(unlocksLabel, value));
            else
                countLabel.setText(String.format(launchesLabel, value));
        }

        @Override
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
            // Combined being checked, or per-app being unchecked, sets combineUsage to true; any
            // other event sets it to false. The row then rebinds.
            items.get(0).combineUsage = (checkedId == R.id.combined) == isChecked;
            notifyItemChanged(getAdapterPosition());
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Stores the new count directly; the picker's range already keeps it between 1 and
            // 1000.
            items.get(0).motivationalText = String.valueOf(newVal);
            updateLabel(newVal);
        }
    }
}
