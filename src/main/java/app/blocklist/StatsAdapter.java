/*
 * Feeds five dashboard stat tiles: total usage time, app launches, browsing time, screen unlocks,
 * and a fixed entry for the usage timeline. setCursor reads an aggregate cursor of one or two rows
 * into the current totals. When a previous period is present, it also builds a hint for each stat
 * comparing the two, using the negative colour for a drop. onBindViewHolder only copies these
 * cached values into the tile at each position, and a tap reports the tile's position to a weakly
 * held listener. Until the first usable cursor arrives, every tile shows zero with the neutral
 * "tap to view" hint.
 */
package app.blocklist;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import app.ui.BaseCursorAdapter;

import java.lang.ref.WeakReference;

public class StatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Kept only so that a cursor equal to the last one can be skipped. Values are copied out of it
     * at once, so binding never reads it.
     */
    private Cursor cursor;
    private long usageTime = 0;
    private long browsingTime = 0;
    private int launchCount = 0;
    private int unlockCount = 0;
    final private WeakReference<StatClickListener> listenerRef;

    private String usageText;
    private final String tapToViewText;
    private String browsingText;
    private String unlocksText;
    private String launchesText;

    /**
     * Colour for hints that report a drop. A rise or no change keeps the neutral colour.
     */
    private final int negativeColor;
    private final int neutralColor;

    /**
     * Hint colour for each stat. setCursor resets each one to neutral before comparing, then sets
     * the negative colour only on a drop.
     */
    private int usageTextColor;
    private int browsingTextColor;
    private int unlocksTextColor;
    private int launchesTextColor;

    /**
     * Reads both colours and the hint string once. The context is kept because setCursor formats
     * the comparison hints later.
     */
    public StatsAdapter(WeakReference<StatClickListener> listenerRef, Context ctx) {
        this.listenerRef = listenerRef;
        tapToViewText = ctx.getString(R.string.tap_to_view);
        usageText = tapToViewText;
        browsingText = tapToViewText;
        unlocksText = tapToViewText;
        launchesText = tapToViewText;
        negativeColor = ContextCompat.getColor(ctx, R.color.stats_minus_color);
        neutralColor = ContextCompat.getColor(ctx, R.color.stats_neutral_color);
        context = ctx;
        usageTextColor = neutralColor;
        browsingTextColor = neutralColor;
        unlocksTextColor = neutralColor;
        launchesTextColor = neutralColor;
    }

    @Override
    public int getItemCount() {
        // Fixed at five tiles; positions 0 to 4 match the cases below.
        return 5;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StatViewHolder holder = (StatViewHolder) viewHolder;
        switch (position) {
            case 0:
                holder.iconView.setImageResource(R.drawable.v2_alarm_clock);
                holder.headingView.setText(R.string.usage_stat);
                // Durations go through formatDurationShort, while launch and unlock counts are
                // shown as raw integers.
                holder.valueView.setText(BaseCursorAdapter.formatDurationShort(usageTime));
                holder.hintView.setText(usageText);
                holder.hintView.setTextColor(usageTextColor);
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.v2_launches);
                holder.headingView.setText(R.string.app_launches);
                holder.valueView.setText(String.format("%d", launchCount));
                holder.hintView.setText(launchesText);
                holder.hintView.setTextColor(launchesTextColor);
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.v2_moniter);
                holder.headingView.setText(R.string.browsing_time);
                holder.valueView.setText(BaseCursorAdapter.formatDurationShort(browsingTime));
                holder.hintView.setText(browsingText);
                holder.hintView.setTextColor(browsingTextColor);
                break;
            case 3:
                holder.iconView.setImageResource(R.drawable.v2_phone);
                holder.headingView.setText(R.string.screen_unlocks_title);
                holder.valueView.setText(String.format("%d", unlockCount));
                holder.hintView.setText(unlocksText);
                holder.hintView.setTextColor(unlocksTextColor);
                break;
            // The timeline tile shows no figure. Its value and hint are static, so setCursor never
            // changes it.
            case 4:
                holder.iconView.setImageResource(R.drawable.v2_hour_glass);
                holder.headingView.setText(R.string.usage_timeline);
                holder.valueView.setText(R.string.your_activity);
                holder.hintView.setText(tapToViewText);
                holder.hintView.setTextColor(neutralColor);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_dashboard_options_item, parent, false);
        return new StatViewHolder(view);
    }

    public void setCursor(Cursor cursor) {
        // A null cursor, or one equal to the current one, is ignored, so delivering the same
        // cursor again does not rebind.
        if (cursor != null && !cursor.equals(this.cursor)) {
            this.cursor = cursor;
            // An empty cursor keeps every value and hint from before, yet the tiles are still
            // refreshed below.
            if (cursor.moveToFirst()) {

                int size = cursor.getCount();
                int col_sum_of_time = cursor.getColumnIndex("sum_of_time");
                int col_count_of_time = cursor.getColumnIndex("count_of_time");
                int col_sum_of_time_browsing = cursor.getColumnIndex("sum_of_browsing_time");
                int col_count_of_screen_unlocks = cursor.getColumnIndex("count_of_screen_unlocks");

                // These stay zero when the cursor has one row. A zero previous value leaves that
                // stat's hint at "tap to view", which also keeps the divisions below from dividing
                // by zero.
                long prevTime = 0L;

                int prevLaunches = 0;

                long prevBrowsingTime = 0L;

                int prevUnlocksCount = 0;

                // Each cursor starts from "tap to view" in the neutral colour, so neither a text
                // nor a red colour from an earlier cursor stays when this one has nothing to
                // compare or has risen.
                usageText = browsingText = unlocksText = launchesText = tapToViewText;
                usageTextColor = browsingTextColor = unlocksTextColor = launchesTextColor = neutralColor;

                // A single row holds only the current period; two rows hold the previous one first
                if (size == 1) {
                    usageTime = cursor.getLong(col_sum_of_time);
                    launchCount = cursor.getInt(col_count_of_time);
                    browsingTime = cursor.getLong(col_sum_of_time_browsing);
                    unlockCount = cursor.getInt(col_count_of_screen_unlocks);
                } else {
                    // With two or more rows, only the first two are read; any later rows are
                    // ignored.
                    prevTime = cursor.getLong(col_sum_of_time);
                    prevLaunches = cursor.getInt(col_count_of_time);
                    prevBrowsingTime = cursor.getLong(col_sum_of_time_browsing);
                    prevUnlocksCount = cursor.getInt(col_count_of_screen_unlocks);

                    cursor.moveToNext();
                    usageTime = cursor.getLong(col_sum_of_time);
                    launchCount = cursor.getInt(col_count_of_time);
                    browsingTime = cursor.getLong(col_sum_of_time_browsing);
                    unlockCount = cursor.getInt(col_count_of_screen_unlocks);
                }
                // Percent change against the previous period, truncated by integer division. For
                // example, prev 200 and now 150 give (50*100)/200 = 25, a 25 percent drop in the
                // negative colour, while prev 100 and now 250 give 150 percent up. A drop smaller
                // than one percent, such as 300 to 299, gives (1*100)/300 = 0, so it uses the
                // minus text with 0 and still takes the negative colour.
                if (prevTime != 0) {
                    // Equal totals use the plus text with 0 in the neutral colour.
                    if (prevTime == usageTime) {
                        usageText = context.getString(R.string.plus_x_percent, 0);
                    } else if (prevTime > usageTime) {
                        usageText = context.getString(R.string.minus_x_percent,
                                (int) (((prevTime - usageTime) * 100) / prevTime));
                        usageTextColor = negativeColor;
                    } else {
                        usageText = context.getString(R.string.plus_x_percent,
                                (int) (((usageTime - prevTime) * 100) / prevTime));
                    }
                }

                // Same rule as usage time, applied to browsing time.
                if (prevBrowsingTime != 0) {
                    if (prevBrowsingTime == browsingTime) {
                        browsingText = context.getString(R.string.plus_x_percent, 0);
                    } else if (prevBrowsingTime > browsingTime) {
                        browsingText = context.getString(R.string.minus_x_percent,
                                (int) (((prevBrowsingTime - browsingTime) * 100) / prevBrowsingTime));
                        browsingTextColor = negativeColor;
                    } else {
                        browsingText = context.getString(R.string.plus_x_percent,
                                (int) (((browsingTime - prevBrowsingTime) * 100) / prevBrowsingTime));
                    }
                }

                // Launches are compared by absolute difference, not percent. For example, prev 12
                // and now 9 give the minus text with 3.
                if (prevLaunches != 0) {
                    if (prevLaunches == launchCount) {
                        launchesText = context.getString(R.string.plus_x_launches, 0);
                    } else if (prevLaunches > launchCount) {
                        launchesText = context.getString(R.string.minus_x_launches,
                                prevLaunches - launchCount);
                        launchesTextColor = negativeColor;
                    } else {
                        launchesText = context.getString(R.string.plus_x_launches,
                                launchCount - prevLaunches);
                    }
                }

                // Same absolute-difference rule, applied to screen unlocks.
                if (prevUnlocksCount != 0) {
                    if (prevUnlocksCount == unlockCount) {
                        unlocksText = context.getString(R.string.plus_x_unlocks, 0);
                    } else if (prevUnlocksCount > unlockCount) {
                        unlocksText = context.getString(R.string.minus_x_unlocks,
                                prevUnlocksCount - unlockCount);
                        unlocksTextColor = negativeColor;
                    } else {
                        unlocksText = context.getString(R.string.plus_x_unlocks,
                                unlockCount - prevUnlocksCount);
                    }
                }

            }
            // Rebinds all five tiles, since any of the cached values or hints may have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Each tile reports only its position; the listener decides what that position means.
     */
    class StatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final MaterialTextView headingView;
        private final MaterialTextView valueView;
        private final MaterialTextView hintView;
        private final AppCompatImageView iconView;

        StatViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            iconView = view.findViewById(R.id.icon);
            headingView = view.findViewById(R.id.heading);
            valueView = view.findViewById(R.id.blocked_keywords_count);
            hintView = view.findViewById(R.id.tab_to_view);
        }

        @Override
        public void onClick(View v) {
            // Sends the holder's adapter position, which is -1 if the holder is no longer bound.
            listenerRef.get().onStatClicked(getAdapterPosition());
        }
    }

    public interface StatClickListener {
        void onStatClicked(int position);
    }
}
