/*
 * Holds the views of one app row in a dashboard list and turns its clicks into calls on a
 * RowListener. The constructor looks up each child view by id once and registers this holder as
 * click listener on the pause text, the exclude view and the whole row. onClick tells these apart
 * by view id and forwards the row's current layout position, so the listener works with positions
 * rather than views; only the exclude click also passes the clicked view.
 */
package app.dashboard;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.kidzoye.parentalcontrol.R;

class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final ImageView iconView;
    public final View excludeView;
    final TextView titleView;
    // The limit texts by rule type: daily (1), start/intervals (2), end/keep away (3), launches
    // (4), hourly (5), limit/hourly launches (6), wait (7), minutes/goal (8).
    final TextView dailyText;
    final TextView intervalsText;
    final TextView hourlyText;
    final TextView limitText;
    final TextView keepAwayText;
    final TextView launchesText;
    final TextView waitForText;
    final TextView minutesText;
    final TextView inactiveText;
    final View daysContainer;
    final View daysLabel;
    protected final ImageButton enabledButton;
    protected final MaterialCheckBox selectedBox;
    View usageView;
    View spaceView;
    /**
     * Receives every click and long press reported by this holder; it is set once in the
     * constructor and never replaced.
     */
    private final RowListener listener;

    AppViewHolder(@NonNull View itemView, RowListener listener) {
        super(itemView);
        // Rows of AppUsageAdapter (expendable_usage_stat_item) and of DashboardAdapter2's
        // AppsViewHolder must use these ids; pause and exclude are required.
        iconView = itemView.findViewById(R.id.icon);
        spaceView = itemView.findViewById(R.id.space1);
        titleView = itemView.findViewById(R.id.title);
        usageView = itemView.findViewById(R.id.last_used);
        dailyText = itemView.findViewById(R.id.config);
        intervalsText = itemView.findViewById(R.id.interval_config);
        hourlyText = itemView.findViewById(R.id.hourly);
        limitText = itemView.findViewById(R.id.launches_houlry);
        keepAwayText = itemView.findViewById(R.id.keep_away);
        launchesText = itemView.findViewById(R.id.launches);
        waitForText = itemView.findViewById(R.id.off_timer);
        minutesText = itemView.findViewById(R.id.goal_based);
        inactiveText = itemView.findViewById(R.id.pause);
        daysContainer = itemView.findViewById(R.id.days_container);
        daysLabel = itemView.findViewById(R.id.days_label);
        enabledButton = itemView.findViewById(R.id.enabled);
        selectedBox = itemView.findViewById(R.id.selected);
        // Children with their own listener consume their taps, so a tap on pause or exclude
        // reaches onClick with that child's id instead of the row's.
        inactiveText.setOnClickListener(this);
        excludeView = itemView.findViewById(R.id.exclude);
        excludeView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by id: any view other than pause and exclude, including the row itself,
        // counts as a row click.
        if (v.getId() == R.id.pause) {
            listener.onPauseClick(getLayoutPosition());
        } else if (v.getId() == R.id.exclude) {
            listener.onExcludeClick(v, getLayoutPosition());
        } else
            listener.onRowClick(getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no ordinary click follows it.
        listener.onRowLongClick(getLayoutPosition());
        return true;
    }

    public interface RowListener {
        void onRowClick(int position);

        void onRowLongClick(int position);

        void onPauseClick(int position);

        void onExcludeClick(View view, int position);
    }
}
