/*
 * Shows a fixed menu of limit kinds, each row with an icon, title and description. The menu is
 * built once in the constructor from the screen-time flag: five rows in screen-time mode and six
 * otherwise. The "keep away" row is left out in screen-time mode, and the count row switches
 * between unlock and launch wording. A tap passes the tapped row's action id and mode to
 * LimitActionHandler.handleAction.
 */
package app.blocklist2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import app.limits.LimitActionHandler;

import java.util.ArrayList;

public class LimitTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The initial capacity of 4 is only a sizing hint; the list ends up holding five or six
     * entries.
     */
    private final ArrayList<LimitType> limitTypes = new ArrayList<>(4);
    private final Context context;
    private final LimitActionHandler limitActions;

    /**
     * One menu entry. actionId and mode are the two values handed to the action handler on a tap.
     */
    private static class LimitType {
        private final int actionId;
        int iconRes;
        int titleRes;
        int descriptionRes;
        /**
         * 0 for the usage-time row and 1 for the launches/unlocks row, which share the same action
         * id R.id.lts; mode is what tells those two apart. Every other row uses -1.
         */
        int mode;

        LimitType(int icon, int title, int actionId, int descriptionRes, int mode) {
            this.iconRes = icon;
            this.titleRes = title;
            this.actionId = actionId;
            this.descriptionRes = descriptionRes;
            this.mode = mode;
        }
    }

    public LimitTypeAdapter(Context context, LimitActionHandler limitActions, boolean screentime) {
        this.context = context;
        this.limitActions = limitActions;
        addLimitTypes(screentime);
    }

    /**
     * Insertion order is display order, and onClick looks entries up by adapter position.
     */
    private void addLimitTypes(boolean isScreentime) {
        limitTypes.add(new LimitType(R.drawable.ic_timer_blue_16dp, R.string.max_usagetime_heading, R.id.lts, R.string.usage_limit_desc, 0));
        limitTypes.add(new LimitType(R.drawable.ic_today_blue_16dp, R.string.hour_block_heading, R.id.stl, R.string.hour_block_desc, -1));
        if (!isScreentime)
            limitTypes.add(new LimitType(R.drawable.ic_timelapse_blue_16dp, R.string.keep_away, R.id.qblk, R.string.keep_away_desc, -1));
        // A single row whose icon, title and description all switch on the flag between screen
        // unlocks and app launches.
        limitTypes.add(new LimitType(isScreentime? R.drawable.ic_v2_lock:R.drawable.ic_touch_app_blue_16dp, isScreentime? R.string.screen_unlocks_title:R.string.number_of_launches, R.id.lts, isScreentime? R.string.number_of_unlocks_desc:R.string.number_of_launches_desc, 1));
        limitTypes.add(new LimitType(R.drawable.ic_hourglass_empty_blue_16dp, R.string.wait_timer, R.id.wtm, R.string.wait_desc, -1));
        limitTypes.add(new LimitType(R.drawable.ic_focus_blue, R.string.goal_based_heading, R.id.glbd, R.string.goal_desc, -1));
    }

    @Override
    public int getItemCount() {
        return limitTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LimitTypeViewHolder typeViewHolder = (LimitTypeViewHolder) holder;
        LimitType limitType = limitTypes.get(position);
        // Every row gets the same trailing plus icon; only text and the leading icon vary.
        typeViewHolder.heading.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.v2_ic_plus_circle, 0);
        typeViewHolder.heading.setText(limitType.titleRes);
        typeViewHolder.subheading.setText(limitType.descriptionRes);
        typeViewHolder.icon.setImageResource(limitType.iconRes);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every row uses the same layout, so viewType is not consulted.
        return new LimitTypeViewHolder(inflater.inflate(R.layout.profile_type_item, parent, false));
    }

    private class LimitTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        public MaterialTextView heading;
        TextView subheading;

        LimitTypeViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            heading = itemView.findViewById(R.id.heading);
            subheading = itemView.findViewById(R.id.subheading1);
            // Each holder listens to taps on its whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // NO_POSITION means the row has no position; the bounds check also guards against a stale
            // index.
            if (pos != RecyclerView.NO_POSITION && pos < getItemCount()) {
                LimitType limitType = limitTypes.get(pos);
                // Only the entry's action id and mode are forwarded; the handler decides what to
                // do with them.
                limitActions.handleAction(limitType.actionId, limitType.mode);
            }
        }
    }
}
