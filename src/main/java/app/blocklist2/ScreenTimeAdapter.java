/*
 * Lists screen time profiles in a RecyclerView. Position 0 is a summary row showing time spent and
 * unlock count from the first row of a separate usage cursor. It is followed by one row per
 * profile, or by an empty row when there are no profiles. loadCursor copies profiles from a cursor
 * into an AppProfile and finds the first one that is disabled or has not started yet; a header row
 * is inserted just before it, so profile rows sit one position after their index above the header
 * and two after it below. onBindViewHolder and ExpandedHolder.onClick both apply that offset, so
 * they must stay in step with loadCursor. Each profile row opens a pause-or-activate and delete
 * menu, and a click on the row hands the profile to the activity.
 */
package app.blocklist2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.FlowLayout;
import com.kidzoye.parentalcontrol.R;
import com.draterel.profile.ScreenTimeActivity;

import app.ui.BaseCursorAdapter;
import app.icon.AppIconUrl;
import com.squareup.picasso.Picasso;
import app.restriction.AppProfile;
import app.popup.OptionItem;
import app.popup.PopupMenuAdapter;
import app.util.ClientProvider;
import app.util.PreferenceStore;
import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.dashboard.NotificationsAdapter;
import app.dashboard.EmptyViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Adapter for the Screen Time Profiles. It shows the daily time spent and
 * screen unlocks at the top, followed by the list of screen time profiles,
 * with paused ones below a separate header. Each profile has a menu to
 * pause, activate or delete it; clicking the item passes the profile to
 * {@link ScreenTimeActivity}.
 */
public class ScreenTimeAdapter extends BaseCursorAdapter {
    /**
     * The format strings, labels and day names are read once here, so binding does no resource
     * lookups.
     */
    private final String unlocksFormat;
    private final String[] dayNames;
    private final String dailyLabel;
    private final String hourlyLabel;
    private final String noIntervalLabel;
    private final String waitFormat;
    private final String goalFormat;
    /**
     * Held weakly; every call into the activity is skipped once the reference has been cleared.
     */
    private final WeakReference<ScreenTimeActivity> activityRef;
    private final Context context;
    /**
     * Pixel sizes from dimension resources, used for each square app icon and its padding.
     */
    private final int iconSize;
    private final int iconPadding;
    private final Picasso imageLoader;
    /**
     * Both menus share the single popup window below, which is given one of them on each click.
     */
    private final PopupMenuAdapter pauseMenu;
    private final PopupMenuAdapter activateMenu;
    private final ListPopupWindow popupMenu;
    private final PreferenceStore preferences;
    /**
     * Decides the summary row's icon: a check mark in selection mode, an arrow otherwise.
     */
    private boolean selectionMode;
    /**
     * Rebuilt by every loadCursor call with a non-null cursor; profile rows index into its
     * profiles list.
     */
    private AppProfile limits;

    /**
     * Stays true until a load finds profiles; while true, position 1 is the empty row.
     */
    private boolean noItems = true;
    /**
     * Computed only in loadCursor, so the list shows no rows before the first load.
     */
    private int itemCount;

    /**
     * Position of the paused header, or -1 when there is none.
     */
    private int pausedHeaderPosition = -1;

    /**
     * Initializes the adapter
     *
     * @param context      context used to load string arrays or a preferences.
     * @param activityRef  a weak reference to {@link ScreenTimeActivity}.
     *                     Notified when a profile is selected from the list.
     */
    public ScreenTimeAdapter(Context context, WeakReference<ScreenTimeActivity> activityRef) {
        this.context = context;
        preferences = PreferenceStore.getInstance(context);
        unlocksFormat = context.getString(R.string.screen_unlocks);
        dayNames = context.getResources().getStringArray(R.array.days_arr);
        dailyLabel = context.getString(R.string.daily);
        hourlyLabel = context.getString(R.string.hourly);
        noIntervalLabel = context.getString(R.string.no_interval_selected);
        waitFormat = context.getString(R.string.wait_x_for_y);
        goalFormat = context.getString(R.string.goal_string);
        this.activityRef = activityRef;
        imageLoader = ClientProvider.getClient(context);
        iconSize = (int) context.getResources().getDimension(R.dimen.white_listed_app_size);
        iconPadding = (int) context.getResources().getDimension(R.dimen.icon_padding);
        {
            // The click handler depends on this order: index 0 pauses and index 1 deletes. The
            // activate menu below uses the same indices.
            ArrayList<OptionItem> options = new ArrayList<>(2);
            options.add(new OptionItem(R.string.pause));
            options.add(new OptionItem(R.string.delete));
            pauseMenu = new PopupMenuAdapter(options,
                    R.layout.pop_item);
        }
        {
            ArrayList<OptionItem> options = new ArrayList<>(2);
            options.add(new OptionItem(R.string.activate));
            options.add(new OptionItem(R.string.delete));
            activateMenu = new PopupMenuAdapter(options,
                    R.layout.pop_item);
        }

        popupMenu = new ListPopupWindow(context);
        popupMenu.setBackgroundDrawable(ContextCompat.getDrawable(context,
                R.drawable.background_popup));
        popupMenu.setWidth((int) context.getResources().getDimension(R.dimen.popup_width));
        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setModal(true);
    }

    /**
     * Clears icons left from a previous bind, because holders are recycled. Adds one icon per
     * non-empty entry, and hides the layout when none were added, including for a null list.
     */
    private void bindAppIcons(FlowLayout layout, Iterable<String> packages) {
        layout.removeAllViews();
        boolean visible = false;
        if (packages != null) {
            for (String p : packages) {
                if (!TextUtils.isEmpty(p)) {
                    // keep only the package part before '|'
                    if (p.contains("|") ) {
                        // split takes a regular expression in which a bare "|" is alternation,
                        // hence the quote. Example: "a.b|c" loads the icon for "a.b".
                        p = p.split(Pattern.quote("|"))[0];
                    }
                    visible = true;
                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.apps_logo_background);
                    // A square of iconSize pixels on each side.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize
                            , iconSize);
                    imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    imageView.setLayoutParams(params);
                    layout.addView(imageView);
                    imageLoader.load(AppIconUrl.forPackage(p))
                            .resize(iconSize, iconSize)
                            .into(imageView);
                }
            }
        }

        if (visible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With no profiles, position 1 is the empty row. pausedHeaderPosition is -1 then, because
        // loadCursor found no profile to mark.
        if (noItems && position == 1) {
            return 0;
        }

        if (position == 0) {
            return 1;
        }

        if (position == pausedHeaderPosition) {
            return 3;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
            // Texts are set only when the resource is not -1, and the empty row's icon is always
            // hidden.
            if (getEmptyTextRes() != -1) {
                holder.zeroText.setText(getEmptyTextRes());
            }
            if (getEmptyDescRes() != -1) {
                holder.zeroHint.setText(getEmptyDescRes());
            }
            holder.icon.setVisibility(View.GONE);
        } else if (viewHolder instanceof NotificationsAdapter.SectionHeaderHolder) {
            NotificationsAdapter.SectionHeaderHolder holder = (NotificationsAdapter.SectionHeaderHolder) viewHolder;
            holder.headerView.setText(R.string.paused);
        } else if (viewHolder instanceof OverdrawHolder) {
            OverdrawHolder holder = (OverdrawHolder) viewHolder;
            if (selectionMode) {
                holder.overdrawIcon.setImageResource(R.drawable.bg_check);
            } else {
                holder.overdrawIcon.setImageResource(R.drawable.ic_v2_arrow_right);
            }

            // Takes the totals from the first row of the usage cursor; with a null or empty
            // cursor, the texts keep their previous values.
            if (cursor != null && cursor.moveToFirst()) {
                String timeSpent = formatDurationLong(cursor.getLong(getColumnIndex("time_in_forground")));
                int launches = cursor.getInt(getColumnIndex("total_launches"));
                holder.timeSpentText.setText(timeSpent);
                holder.unlocksText.setText(String.format("%d", launches));
            }
        } else if (viewHolder instanceof ExpandedHolder) {
            ExpandedHolder holder = (ExpandedHolder) viewHolder;

            // Example: with the header at 3, positions 1 and 2 show profiles 0 and 1, and position
            // 4 shows profile 2.
            final FocusProfile profile = (pausedHeaderPosition != -1 && position > pausedHeaderPosition) ?
                    limits.profiles.get(position - 2) :
                    limits.profiles.get(position - 1);

            // Comma-separated package entries. Null hides the icon area.
            String packages = profile.whiteListedPackage;

            switch (profile.type) {

                case "1":
                case "5": {
                    StringBuilder stringBuilder = new StringBuilder();
                    // activeDays indices 0 to 6 pick dayNames in order, and the names are joined
                    // with no separator. Example: days 0 and 2 give dayNames[0] followed by
                    // dayNames[2].
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i]) {
                            stringBuilder.append(dayNames[i]);
                        }
                    }
                    holder.collapsedDays.setText(stringBuilder.toString());

                    // For these types, motivationalText holds a duration number, and parseLong
                    // throws if it is not numeric. Type 1 gets the daily label; type 5 gets the
                    // hourly one.
                    String timeSpent = formatDurationLong(Long.parseLong(profile.motivationalText));
                    String result = profile.type.equals("1") ?
                            timeSpent + " " + dailyLabel :
                            timeSpent + " " + hourlyLabel;
                    holder.collapsedText.setText(result);
                    break;
                }
                case "2": {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i]) {
                            stringBuilder.append(dayNames[i]);
                        }
                    }

                    ArrayList<IntervalsLimitAdapter.Interval> intervals = new ArrayList<>(5);
                    // parseIntervals fills the list from the stored text, and joinIntervals turns
                    // it into display text, receiving noIntervalLabel as well.
                    IntervalsLimitAdapter.parseIntervals(profile.motivationalText, intervals);

                    CharSequence intervalsString = IntervalsLimitAdapter.joinIntervals
                            (context, noIntervalLabel, intervals);
                    holder.collapsedText.setText(intervalsString);
                    holder.collapsedDays.setText(stringBuilder.toString());
                    break;
                }
                case "4":
                case "6": {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i]) {
                            stringBuilder.append(dayNames[i]);
                        }
                    }
                    holder.collapsedDays.setText(stringBuilder.toString());

                    // Here motivationalText is an unlock count, parsed as an int. Type 4 gets the
                    // daily label; type 6 gets the hourly one.
                    String unlocks = String.format(unlocksFormat, Integer.parseInt(profile.motivationalText));
                    String result = profile.type.equals("4") ?
                            unlocks + " " + dailyLabel :
                            unlocks + " " + hourlyLabel;
                    holder.collapsedText.setText(result);
                    break;
                }
                case "7": {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i]) {
                            stringBuilder.append(dayNames[i]);
                        }
                    }
                    holder.collapsedDays.setText(stringBuilder.toString());

                    // Stored as "after:wait". Example: "600000:60000" gives afterTime 600000 and
                    // waitTime 60000, which fill waitFormat wait first, then after.
                    String[] values = profile.motivationalText.split(":");
                    long afterTime = Long.parseLong(values[0]);
                    long waitTime = Long.parseLong(values[1]);

                    holder.collapsedText.setText(String.format(waitFormat, formatDurationLong(waitTime), formatDurationLong(afterTime)));
                    break;
                }
                case "8": {
                    // Only the part before the first ':' is used, as the goal duration.
                    String[] values = profile.motivationalText.split(":");
                    long time = Long.parseLong(values[0]);

                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i]) {
                            stringBuilder.append(dayNames[i]);
                        }
                    }
                    holder.collapsedDays.setText(stringBuilder.toString());
                    holder.collapsedText.setText(String.format(goalFormat, formatDurationLong(time)));
                    break;
                }
                default:
            }

            // An empty string splits into a single empty entry, which bindAppIcons skips, so the
            // icon area is hidden.
            List<String> packagesList = (packages != null) ? Arrays.asList(packages.split
                    (",")) : null;

            bindAppIcons(holder.appsLayout, packagesList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2, and any unlisted type, produce a profile row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zero_result_item, parent, false);
            return new EmptyViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screentime_overdraw_permission, parent, false);
            return new OverdrawHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_layout, parent, false);
            return new NotificationsAdapter.SectionHeaderHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screen_time_expended, parent, false);
            return new ExpandedHolder(v);
        }
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.no_schedule_added;
    }

    @Override
    public int getEmptyDescRes() {
        return R.string.screen_time_hint;
    }

    @Override
    public void loadCursor(Cursor cursor) {
        // A null cursor is ignored, and the previous profiles and counts stay in place.
        if (cursor != null) {
            limits = new AppProfile(context);
            limits.packageName = "com.draterel.phone";

            int position = -1;
            // The first row is handled before the loop, because moveToNext starts after it. No -1
            // guard is needed there, since nothing has been marked yet.
            if (cursor.moveToFirst()) {
                FocusProfile profile = BlockConfigStore.fromCursor(cursor);
                // A profile counts as paused when it is disabled or its start time is still ahead.
                // Only the first such cursor index is kept.
                if (!profile.enabled || profile.startTime > System.currentTimeMillis()) {
                    position = cursor.getPosition();
                }
                limits.addProfile(profile);
            }

            while (cursor.moveToNext()) {
                FocusProfile profile = BlockConfigStore.fromCursor(cursor);
                if (position == -1
                        && (!profile.enabled || profile.startTime > System.currentTimeMillis())) {
                    position = cursor.getPosition();
                }
                limits.addProfile(profile);
            }

            int count = limits.profiles.size();

            // Example: 0 profiles give 2 rows, the summary and the empty row. 4 profiles give 5
            // rows before any header.
            if (count == 0) {
                itemCount = 2 /*overdraw + empty view*/ + count;
                noItems = true;
            } else {
                itemCount = 1 /*overdraw*/ + count;
                noItems = false;
            }

            if (position != -1) {
                itemCount += 1; // for paused header
                // The +1 accounts for the summary at position 0. Example: a paused profile at
                // cursor index 2 puts the header at 3, so with 4 profiles there are 6 rows.
                pausedHeaderPosition = position + 1;
            } else {
                pausedHeaderPosition = -1;
            }

            // A full refresh is needed, because the count and the header position can both change.
            notifyDataSetChanged();
        }

    }

    public AppProfile getLimits() {
        return limits;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Only the summary row depends on selection mode, so only position 0 is rebound.
        notifyItemChanged(0);
    }

    public void setCursor(Cursor curs) {
        // Stores the usage cursor that the summary row reads. loadCursor keeps its own profile
        // cursor out of this field.
        cursor = curs;
        notifyItemChanged(0);
    }

    /**
     * The heading, subheading and icon all trigger the same activity callback.
     */
    public class OverdrawHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView timeSpentText;
        final TextView unlocksText;
        public final ImageView overdrawIcon;

        OverdrawHolder(View v) {
            super(v);
            overdrawIcon = v.findViewById(R.id.overdraw_icon);
            timeSpentText = v.findViewById(R.id.daily_time_spent);
            unlocksText = v.findViewById(R.id.daily_screen_unlocks);
            overdrawIcon.setOnClickListener(this);
            v.findViewById(R.id.overdraw_heading).setOnClickListener(this);
            v.findViewById(R.id.overdraw_subheading).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ScreenTimeActivity activity = activityRef.get();
            // Any other view id falls through and does nothing.
            switch (view.getId()) {
                case R.id.overdraw_heading:
                case R.id.overdraw_icon:
                case R.id.overdraw_subheading:
                    if (activity != null) {
                        activity.onOverdrawClicked();
                    }
                    break;
            }
        }
    }

    /**
     * A click on the row opens the profile for editing; a click on the exclude view opens the
     * pause/activate and delete menu.
     */
    public class ExpandedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView collapsedDays, collapsedText;
        final FlowLayout appsLayout;
        final View excludeView;

        ExpandedHolder(View v) {
            super(v);
            collapsedText = v.findViewById(R.id.collapsedtext);
            collapsedDays = v.findViewById(R.id.collapseddays);
            itemView.setOnClickListener(this);
            appsLayout = v.findViewById(R.id.apps);
            excludeView = v.findViewById(R.id.exclude);
            excludeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Same position-to-profile mapping as onBindViewHolder, so the click acts on the
            // profile this row shows.
            final FocusProfile profile = (pausedHeaderPosition != -1 && position > pausedHeaderPosition) ?
                    limits.profiles.get(position - 2) :
                    limits.profiles.get(position - 1);

            if (v.getId() == R.id.exclude) {
                // The pause/activate choice uses the same test as the paused split in loadCursor:
                // a profile counts as running when it is enabled and its start time has passed.
                // The chosen item does what the shown menu says, even if the start time passes
                // while the menu is open.
                final boolean running = profile.enabled && System.currentTimeMillis() > profile.startTime;
                if (running) {
                    popupMenu.setAdapter(pauseMenu);
                } else {
                    popupMenu.setAdapter(activateMenu);
                }
                // A new listener on every click captures this profile and the menu choice shown.
                // Pause goes through the activity; activate and delete go straight to
                // BlockConfigStore, asynchronously. The popup is dismissed first in each case.
                popupMenu.setOnItemClickListener((adapterView, view, i, l) -> {
                    if (i == 0) {
                        popupMenu.dismiss();
                        if (running) {
                            ScreenTimeActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.pauseProfile(profile.profile);
                            }
                        } else {
                            BlockConfigStore.getInstance(context).enableByIdAsync(profile.profile);
                        }
                    } else if (i == 1) {
                        popupMenu.dismiss();
                        BlockConfigStore.getInstance(context).deleteByIdAsync(profile.profile);
                    }
                });

                // Anchored to the exclude view that was clicked, so the menu opens beside that
                // row.
                popupMenu.setAnchorView(v);
                popupMenu.show();
            } else {
                ScreenTimeActivity activity = activityRef.get();
                if (activity != null) {
                    // Passes the whole AppProfile along with the chosen profile.
                    activity.editProfile(limits, profile);
                }
            }
        }
    }
}
