/*
 * Edits a list of daily time ranges for the first profile in items, shown as one row of deletable
 * entries inside a settings list whose other rows come from BlockSettingsAdapter. The constructor
 * parses items.get(0).motivationalText into the intervals list once. Additions through
 * addRangeSorted and deletions from a row's delete button change only that list, and
 * saveTimeRanges serializes it back into motivationalText. parseIntervals and saveTimeRanges share
 * the "h:m|h:m!" format, and joinIntervals turns a list into display text. Type 3 is the interval
 * row; all other types go to the superclass.
 */
package app.blocklist2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;

import app.util.ResetTimeFormatter;
import app.applock.FocusProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class IntervalsLimitAdapter extends BlockSettingsAdapter {

    /**
     * Working copy of the ranges, which insertSorted keeps ordered by start time. The profile only
     * sees changes after saveTimeRanges.
     */
    private final ArrayList<Interval> intervals = new ArrayList<>(5);
    private final HintListener hintListener;


    public IntervalsLimitAdapter(Context context, Fragment fragment, boolean proUnlocked, ArrayList<FocusProfile> items, Listener listener, HintListener hintListener,
                                 Callbacks callbacks, ArrayList<FocusProfile> parentItems, Bundle profileArguments, boolean parentMode, boolean childMode) {
        super(context, fragment, proUnlocked, listener, items, callbacks, parentItems, profileArguments, parentMode, childMode, profileArguments.getInt("type"));
        this.hintListener = hintListener;
        // Requires items to hold at least one profile. A malformed stored string throws out of the
        // constructor.
        parseIntervals(items.get(0).motivationalText, intervals);
    }


    /**
     * Outside screen time the interval row (type 3) is at position 2, which is the position
     * addRangeSorted refreshes.
     */
    private int mapTypeStandard(int type) {
        switch (type) {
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
        }
        return 7;
    }

    /**
     * In screen time the interval row is at position 1, again matching the position addRangeSorted
     * refreshes.
     */
    private int mapTypeAlternate(int type) {
        switch (type) {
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
        return isScreenTime ? mapTypeAlternate(position) : mapTypeStandard(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IntervalViewHolder) {
            IntervalViewHolder viewHolder = (IntervalViewHolder) holder;
            // Rows are rebuilt from scratch on every bind; without clearing, a rebind would append
            // a second copy of each range.
            viewHolder.intervalsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);

            for (Interval interval : intervals) {
                RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.time_range_row, viewHolder.intervalsContainer, false);
                TextView textView = row.findViewById(R.id.interval);
                textView.setText(interval.format(context));
                View deleteButton = row.findViewById(R.id.delete);
                // The Interval instance itself is the tag, so the click handler removes exactly
                // this entry even when another range has the same times.
                deleteButton.setTag(interval);
                deleteButton.setOnClickListener(viewHolder);
                viewHolder.intervalsContainer.addView(row);
            }
            if (intervals.size() > 0) {
                viewHolder.emptyHint.setVisibility(View.GONE);
            } else {
                viewHolder.emptyHint.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return new IntervalViewHolder(inflater.inflate(R.layout.item_intervals_limit, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void addRangeSorted(int startHr, int startMin, int endHour, int endMin) {
        insertSorted(startHr, startMin, endHour, endMin, intervals);
        // Refreshes only the interval row, whose position depends on the mode as set by the two
        // position maps.
        if (isScreenTime) {
            notifyItemChanged(1);
            return;
        }
        notifyItemChanged(2);
    }

    @Override
    public void saveTimeRanges() {
        // Writes each range as startH:startM|endH:endM followed by '!', without zero padding: 8:05
        // to 12:30 becomes "8:5|12:30!". An empty list stores an empty string.
        StringBuilder builder = new StringBuilder();
        for (Interval interval : intervals) {
            builder.append(interval.startHour)
                    .append(":")
                    .append(interval.startMinute)
                    .append("|")
                    .append(interval.endHour)
                    .append(":")
                    .append(interval.endMinute)
                    .append("!");
        }

        items.get(0).motivationalText = builder.toString();
    }

    @Override
    protected void setupViews() {
        if (items.size() == 1) {
            // Uses five fixed rows, or five header rows followed by one row per profile.
            itemCount = 5;
        } else {
            itemCount = 5 + items.size();
            headerCount = 5;
        }
    }

    private static void insertSorted(int startHr, int startMin, int endHr, int endMin, ArrayList<Interval> intervals) {
        Interval interval = new Interval(startHr, startMin, endHr, endMin);
        intervals.add(interval);
        // Re-sorts the whole list after appending. Collections.sort is stable, so ranges with
        // equal starts keep their insertion order.
        Collections.sort(intervals, new IntervalComparator());
    }

    private class IntervalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout intervalsContainer;
        View hintView;
        View emptyHint;

        IntervalViewHolder(View itemView) {
            super(itemView);

            intervalsContainer = itemView.findViewById(R.id.text);
            hintView = itemView.findViewById(R.id.hint);
            emptyHint = itemView.findViewById(R.id.excluded_apps_hint_n);
            hintView.setOnClickListener(this);
            emptyHint.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both the hint and the empty-list hint forward to hintListener. Delete clicks come
            // from the per-range buttons wired up in onBindViewHolder.
            if (v.getId() == R.id.hint || v.getId() == R.id.excluded_apps_hint_n) {
                hintListener.onHintClicked();
            } else if (v.getId() == R.id.delete) {
                Interval interval = (Interval) v.getTag();
                // Interval does not override equals, so remove matches the tagged instance by
                // identity.
                intervals.remove(interval);
                // Rebinding rebuilds the rows and shows the empty hint if this was the last range.
                notifyItemChanged(getAdapterPosition());
            }
        }
    }

    // Entries have the form "startH:startM|endH:endM" and are separated by '!'
    public static void parseIntervals(String intervalsString, ArrayList<Interval> intervals) {
        // Null or empty input adds nothing. Empty pieces from a trailing '!' are skipped, as are
        // pieces without a '|'. "8:0|12:30!13:0|17:0!" yields two intervals. A non-numeric field
        // throws NumberFormatException out of this method, and parsed intervals are appended in
        // string order without sorting.
        if (!TextUtils.isEmpty(intervalsString)) {
            String[] splits = intervalsString.split("!");
            for (String split : splits) {
                if (!TextUtils.isEmpty(split)) {
                    // Pattern.quote is needed because a bare "|" is regex alternation and would
                    // split between every character.
                    String[] timestamps = split.split(Pattern.quote("|"));
                    if (timestamps.length > 1) {
                        String[] start = timestamps[0].split(":");
                        String[] end = timestamps[1].split(":");
                        intervals.add(new Interval(Integer.parseInt(start[0]),
                                Integer.parseInt(start[1]),
                                Integer.parseInt(end[0]),
                                Integer.parseInt(end[1])));
                    }
                }
            }
        }
    }

    public static String joinIntervals(Context context, String emptyStr, ArrayList<Interval> intervals) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        // A newline goes after every entry except the last. With three ranges, index reaches 2 =
        // size - 1 and the final newline is skipped.
        for (Interval interval : intervals) {
            builder.append(interval.format(context));
            if (index != intervals.size() - 1) {
                builder.append("\n");
                index++;
            }
        }

        // An empty list returns emptyStr instead of an empty string.
        if (builder.length() == 0) {
            builder.append(emptyStr);
        }
        return builder.toString();
    }

    public interface HintListener {
        void onHintClicked();
    }

    public static class Interval {

        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;

        public Interval(int startHour, int startMinute, int endHour, int endMinute) {
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
        }

        public String format(Context context) {
            // Hours and minutes are passed unchecked to ResetTimeFormatter, which produces the
            // displayed range text.
            return ResetTimeFormatter.getInstance(context).formatRange(startHour, startMinute, endHour, endMinute);
        }
    }

    public static class IntervalComparator implements Comparator<Interval> {
        @Override
        public int compare(Interval first, Interval second) {
            // Orders by minutes since midnight of the start only; 8:45 against 9:30 gives 525 -
            // 570 = -45, so 8:45 sorts first. End times are ignored.
            return (first.startHour * 60 + first.startMinute - (second.startHour * 60 + second.startMinute));
        }
    }
}
