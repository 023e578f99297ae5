package app.dashboard;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.kidzoye.parentalcontrol.R;

/**
 * Holds a dashboard app row. It sends clicks to RowListener using the layout position, which can
 * lag behind the adapter position while a data update is still being laid out.
 */
class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final ImageView iconView;
    public final View excludeView;
    final TextView titleView;
    final TextView configView;
    final TextView intervalConfigView;
    final TextView hourlyView;
    final TextView launchesHourlyView;
    final TextView keepAwayView;
    final TextView launchesView;
    final TextView offTimerView;
    final TextView goalBasedView;
    final TextView pauseView;
    protected final ImageButton enabledButton;
    protected final MaterialCheckBox selectedBox;
    View lastUsedView;
    View spaceView;
    private final RowListener listener;

    AppViewHolder(@NonNull View itemView, RowListener listener) {
        super(itemView);
        // icon, title and selected come from another library's R class, so the row layout must use
        // those ids.
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        spaceView = itemView.findViewById(R.id.space1);
        titleView = (TextView) itemView.findViewById(R.id.title);
        lastUsedView = itemView.findViewById(R.id.last_used);
        configView = (TextView) itemView.findViewById(R.id.config);
        intervalConfigView = (TextView) itemView.findViewById(R.id.interval_config);
        hourlyView = (TextView) itemView.findViewById(R.id.hourly);
        launchesHourlyView = (TextView) itemView.findViewById(R.id.launches_houlry);
        keepAwayView = (TextView) itemView.findViewById(R.id.keep_away);
        launchesView = (TextView) itemView.findViewById(R.id.launches);
        offTimerView = (TextView) itemView.findViewById(R.id.off_timer);
        goalBasedView = (TextView) itemView.findViewById(R.id.goal_based);
        pauseView = (TextView) itemView.findViewById(R.id.pause);
        enabledButton = itemView.findViewById(R.id.enabled);
        selectedBox = itemView.findViewById(R.id.selected);
        // pause and exclude get their own listener calls. Any other tap on the row counts as a row
        // click, because the whole itemView is also a listener.
        pauseView.setOnClickListener(this);
        excludeView = itemView.findViewById(R.id.exclude);
        excludeView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pause) {
            listener.onPauseClick(getLayoutPosition());
        } else if (v.getId() == R.id.exclude) {
            listener.onExcludeClick(v, getLayoutPosition());
        } else
            listener.onRowClick(getLayoutPosition());
    }

    /**
     * This is never registered as a long-click listener in the constructor, so whoever creates the
     * holder has to attach it. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(View v) {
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
