/*
 * Drives a RecyclerView of settings rows for editing one FocusProfile, the first element of items.
 * The rows cover blocking switches, weekdays, hour ranges, excluded apps, motivation text, the
 * hide-pause option and the action buttons, plus rows listing profiles under a header.
 * onCreateViewHolder maps numeric view types to holder classes, and onBindViewHolder fills each
 * holder from that profile. Each holder's click handler writes straight into the profile or hands
 * off to Callbacks. Hour ranges live in an Interval list: loadTimeRanges builds it from the
 * profile's 24-character hour mask at construction, and saveTimeRanges must be called to write it
 * back. When parentMode and childMode are both set, an option that is on in both the edited
 * profile and the first parent profile cannot be turned off.
 */
package app.blocklist2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.FlowLayout;
import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.blocklist2.IntervalsLimitAdapter.Interval;
import app.blocklist2.IntervalsLimitAdapter.IntervalComparator;
import app.dashboard.DaysSelectorAdapter;
import app.dashboard.NotificationsAdapter;
import app.editors.HourRangeSheet;
import com.squareup.picasso.Picasso;
import app.icon.AppIconUrl;
import app.icon.FaviconUrl;
import app.util.ClientProvider;
import app.util.NotificationAccess;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;
import app.util.UsageStatsQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Subclasses supply setupViews and, through it or later, the row layout. getItemCount returns
 * itemCount, which is declared here as 0 and only read in this class.
 */
public abstract class BlockSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fired when a notification-blocking toggle is refused for lack of notification access.
     */
    public interface Listener {
        void onChanged();
    }

    /**
     * Navigation and persistence requests that the rows cannot carry out themselves.
     */
    public interface Callbacks {
        /**
         * The type argument passed from this class is always 0.
         */
        void onOpenAppPicker(int type);

        void onOpenExcludedPicker(int type);

        void onSaveClicked();

        void onAddMoreClicked();

        void onMotivationClick(FocusProfile focusProfile, String text);
    }

    /**
     * Used for resources, inflation, icon views and the notification-access check.
     */
    protected final Context context;
    /**
     * Together with childMode, enables the parent lock checks in the click handlers. On its own it
     * relabels the add-more button as delete and turns its click into a delete.
     */
    final boolean parentMode;
    protected final PreferenceStore prefs;
    /**
     * Gates the hide-pause switch; when false the switch is forced back off and the heading shows
     * the pro icon.
     */
    boolean proUnlocked;
    /**
     * Only index 0 is read, as the reference for the parent lock checks.
     */
    ArrayList<FocusProfile> parentItems;
    protected LayoutInflater inflater;
    /**
     * Index 0 is the profile being edited; list rows read items.get(position - headerCount).
     */
    ArrayList<FocusProfile> items;
    /**
     * Returned as-is by getItemCount.
     */
    protected int itemCount = 0;
    /**
     * Number of rows before the profile list rows; it offsets the adapter position into items.
     */
    protected int headerCount = 0;
    /**
     * Read once here, so a later change to the preference is not seen by this adapter instance.
     */
    private final String defaultQuote;
    private final String hourlyLabel;
    private final String dailyLabel;
    private final String noIntervalLabel;
    private final String goalLabel;
    private final int iconPadding;
    private final int appIconSize;
    private final String[] dayNames;
    private final String waitForLabel;
    private final String launchesLabel;
    /**
     * 1 labels the launch switch for sites; any other value labels it for apps.
     */
    private final int blockType;
    protected final Fragment fragment;
    final boolean childMode;
    private final String toLabel;
    private final Picasso imageLoader;
    /**
     * Hour ranges edited in the intervals row; only saveTimeRanges copies them into the profile.
     */
    private final ArrayList<Interval> timeRanges = new ArrayList<>(5);
    private final Listener listener;
    final Callbacks callbacks;
    protected final ResetTimeFormatter timeFormatter;
    final UsageStatsQuery usageStatsQuery;
    boolean isScreenTime;

    /**
     * items must hold at least one profile and extras must be non-null. setupViews runs before
     * loadTimeRanges, while subclass field initializers have not yet run.
     */
    BlockSettingsAdapter(Context context, Fragment fragment, boolean proUnlocked, Listener listener, ArrayList<FocusProfile> items, Callbacks callbacks, ArrayList<FocusProfile> parentItems, Bundle extras, boolean parentMode, boolean childMode, int blockType) {
        this.context = context;
        this.fragment = fragment;
        this.blockType = blockType;
        this.proUnlocked = proUnlocked;
        this.parentMode = parentMode;
        this.items = items;
        this.parentItems = parentItems;
        this.listener = listener;
        prefs = PreferenceStore.getInstance(context);
        this.callbacks = callbacks;
        dayNames = context.getResources().getStringArray(R.array.days_arr);
        defaultQuote = PreferenceManager.getDefaultSharedPreferences(context).getString("lock_screen_quote", context.getString(R.string.quote));
        isScreenTime = extras.getBoolean("is_screen_time");
        this.childMode = childMode;
        imageLoader = ClientProvider.getClient(context);
        appIconSize = (int) context.getResources().getDimension(R.dimen.white_listed_app_size);
        iconPadding = (int) context.getResources().getDimension(R.dimen.icon_padding);
        toLabel = context.getString(R.string.to);
        usageStatsQuery = UsageStatsQuery.getInstance(context);
        timeFormatter = ResetTimeFormatter.getInstance(context);
        launchesLabel = context.getString(R.string.launches);
        dailyLabel = context.getString(R.string.daily);
        hourlyLabel = context.getString(R.string.hourly);
        waitForLabel = context.getString(R.string.wait_x_for_y);
        goalLabel = context.getString(R.string.goal_string);
        noIntervalLabel = context.getString(R.string.no_interval_selected);
        inflater = LayoutInflater.from(context);
        setupViews();
        loadTimeRanges();
    }

    // Hour 0 is stored as 24 so that it can start a range that wraps past midnight.
    private void addHourRange(int startHour, int endHour) {
        if (startHour != -1 && endHour != -1) {
            timeRanges.add(new Interval(startHour == 0 ? 24 : startHour, 0, endHour + 1, 0));
        } else if (startHour != -1) {
            timeRanges.add(new Interval(startHour == 0 ? 24 : startHour, 0, startHour + 1, 0));
        }
    }

    // Rebuilds the intervals from the 24-character hour mask of the first profile.
    private void loadTimeRanges() {
        FocusProfile focusProfile = items.get(0);
        // An empty mask or an all-ones mask, meaning all day, leaves the list empty, so the row
        // shows its empty hint.
        if (!TextUtils.isEmpty(focusProfile.pausedUntil) && !"111111111111111111111111".equals(focusProfile.pausedUntil)) {
            int startHour = -1;
            int endHour = -1;

            for (int hour = 0; hour < 24; ++hour) {
                if (focusProfile.pausedUntil.charAt(hour) == '1') {
                    if (startHour == -1) {
                        startHour = hour;
                    } else {
                        endHour = hour;
                    }
                } else {
                    // Called on every '0'; with no open run both hours are -1, and addHourRange
                    // adds nothing.
                    addHourRange(startHour, endHour);
                    startHour = -1;
                    endHour = -1;
                }
            }

            addHourRange(startHour, endHour);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderView, int position) {
        // Every settings row binds from the first profile, whatever the position.
        FocusProfile focusProfile = items.get(0);
        if (holderView instanceof SwitchHolder) {
            SwitchHolder holder = (SwitchHolder) holderView;
            if (blockType == 1)
                holder.appLaunchSwitch.setText(R.string.site_launch);
            else
                holder.appLaunchSwitch.setText(R.string.app_launch);

            holder.appLaunchSwitch.setChecked(focusProfile.blockLaunch);
            holder.notifSwitch.setChecked(focusProfile.blockNotification);
        } else if (holderView instanceof DaysHolder) {
            DaysHolder dh = (DaysHolder) holderView;
            dh.bindDays(focusProfile);
        } else if (holderView instanceof IntervalsHolder) {
            IntervalsHolder holder = (IntervalsHolder) holderView;
            holder.renderRanges();
        } else if (holderView instanceof ExcludedAppsHolder) {
            ExcludedAppsHolder holder = (ExcludedAppsHolder) holderView;
            // Goal-based entries may carry a type suffix, so they go through the string parser.
            // Screen-time whitelists are plain package names split on commas. In any other case
            // neither text nor icons are changed.
            if (this instanceof GoalBasedLimitAdapter) {
                holder.excludedAppsTitle.setText(R.string.on_apps);
                holder.excludedAppsHint.setText(R.string.goal_hint);
                holder.showExcludedAppsString(focusProfile.whiteListedPackage);
            } else if (isScreenTime) {
                holder.excludedAppsTitle.setText(R.string.app_whitelist);
                if (this instanceof DailyUsageLimitAdapter || this instanceof HourlyUsageLimitAdapter) {
                    holder.excludedAppsHint.setText(R.string.white_list_hint_screen_time_time);
                } else {
                    holder.excludedAppsHint.setText(R.string.white_list_hint_screen_time);
                }
                String whiteListedPackage = focusProfile.whiteListedPackage;
                holder.showExcludedApps(whiteListedPackage != null
                        ? Arrays.asList(whiteListedPackage.split(","))
                        : null);
            }
        } else if (holderView instanceof HidePauseHolder) {
            HidePauseHolder hidePauseHolder = (HidePauseHolder) holderView;
            if (proUnlocked) {
                hidePauseHolder.pauseHeading.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                hidePauseHolder.pauseHeading.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_pro, 0);
            }

            hidePauseHolder.hidePauseSwitch.setChecked(focusProfile.hidePauseButton);
        } else if (holderView instanceof MotivationHolder) {
            MotivationHolder motivationHolder = (MotivationHolder) holderView;
            if (TextUtils.isEmpty(focusProfile.config)) {
                motivationHolder.motivationText.setText(defaultQuote);
            } else {
                motivationHolder.motivationText.setText(focusProfile.config);
            }
        } else if (holderView instanceof ButtonsHolder) {
            ButtonsHolder buttonsHolder = (ButtonsHolder) holderView;

            // Only the label changes here; the click handler decides whether a delete actually
            // happens.
            if (parentMode) {
                buttonsHolder.addMoreButton.setText(R.string.delete);
            }
        } else if (holderView instanceof NotificationsAdapter.SectionHeaderHolder) {
            NotificationsAdapter.SectionHeaderHolder headerViewHolder = (NotificationsAdapter.SectionHeaderHolder) holderView;
            headerViewHolder.headerView.setText(R.string.added_schedule);
        } else if (holderView instanceof DaysSelectorAdapter.UsageHolder) {
            // Profile rows follow the header rows, so the position is shifted by headerCount to
            // index items.
            FocusProfile fp = items.get(position - headerCount);
            ((DaysSelectorAdapter.UsageHolder) holderView).bind(fp, context, false, dayNames, toLabel, noIntervalLabel, dailyLabel, hourlyLabel, launchesLabel, waitForLabel, goalLabel, iconPadding, appIconSize, imageLoader);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 3 and 6, like any unmatched value, fall through to the section header.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_i_want_to_block, parent, false);
            return new SwitchHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_on_days, parent, false);
            return new DaysHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_intervals_limit, parent, false);
            return new IntervalsHolder(view);
        } else if (viewType == 8) {
            View view = inflater.inflate(R.layout.v2_excluded_apps, parent, false);
            return new ExcludedAppsHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.config_motivational, parent, false);
            return new MotivationHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.controls, parent, false);
            return new ButtonsHolder(view);
        } else if (viewType == 7) {
            View view = inflater.inflate(R.layout.usage_expended_apps, parent, false);
            return new DaysSelectorAdapter.UsageHolder(view, null);
        } else if (viewType == 9) {
            View view = inflater.inflate(R.layout.v2_hide_pause, parent, false);
            return new HidePauseHolder(view);
        }

        View view = inflater.inflate(R.layout.header_layout, parent, false);
        return new NotificationsAdapter.SectionHeaderHolder(view);
    }

    /**
     * Ranges from the hour sheet always have whole hours with zero minutes.
     */
    void addRange(byte startHour, byte endHour) {
        addRangeSorted(startHour, 0, endHour, 0);
    }

    /**
     * The list is re-sorted after each insert, so rows render in IntervalComparator order.
     * Duplicates are kept as they are.
     */
    public void addRangeSorted(int fromHour, int fromMinutes, int toHour, int toMinutes) {
        Interval newInterval = new Interval(fromHour, fromMinutes, toHour, toMinutes);
        timeRanges.add(newInterval);
        Collections.sort(timeRanges, new IntervalComparator());
    }

    // Writes the intervals back as a 24-character hour mask; no hours selected means all day.
    public void saveTimeRanges() {
        // Per-hour flags; starting all zero, each range only ever sets flags to 1.
        byte[] hours = new byte[24];
        StringBuilder timeRanges = new StringBuilder();
        Iterator<Interval> rangesIt = this.timeRanges.iterator();

        int from;
        int to;
        int ri;
        while (rangesIt.hasNext()) {
            Interval activeHours = rangesIt.next();
            from = activeHours.startHour;
            to = activeHours.endHour;

            for (ri = 0; ri < 24; ++ri) {
                if (ri >= from && ri < to || to <= from && (ri >= from || ri < to)) {
                    hours[ri] = 1;
                }
            }
        }

        boolean noHoursSelected = true;

        for (ri = 0; ri < 24; ++ri) {
            if (hours[ri] == 1) {
                timeRanges.append('1');
                noHoursSelected = false;
            } else {
                timeRanges.append('0');
            }
        }

        FocusProfile focusProfile = items.get(0);
        // An empty list, or ranges that select nothing, store the all-ones mask. This is the same
        // value loadTimeRanges treats as all day.
        if (noHoursSelected) {
            focusProfile.pausedUntil = "111111111111111111111111";
        } else {
            focusProfile.pausedUntil = timeRanges.toString();
        }
    }

    public void ensureAccess() {
        // While access is missing, notification blocking is forced off and the rebind shows it.
        if (!NotificationAccess.isGranted(context)) {
            items.get(0).blockNotification = false;
            notifyDataSetChanged();
        }
    }

    abstract void setupViews();

    public ArrayList<FocusProfile> getParentItems() {
        return parentItems;
    }

    public ArrayList<FocusProfile> getItems() {
        return items;
    }

    /**
     * Holds the notification and launch blocking switches. The switch flips its own checked state
     * on click, so each handler either mirrors the flip into the profile or sets the switch back.
     */
    class SwitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwitchCompat notifSwitch;
        SwitchCompat appLaunchSwitch;

        SwitchHolder(View itemView) {
            super(itemView);
            notifSwitch = itemView.findViewById(R.id.block_notif);
            appLaunchSwitch = itemView.findViewById(R.id.block_applaunch);
            notifSwitch.setOnClickListener(this);
            appLaunchSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.block_notif) {
                FocusProfile focusProfile = items.get(0);
                // Turning the option off is always allowed by this check; turning it on requires
                // notification access.
                if (focusProfile.blockNotification || NotificationAccess.isGranted(context)) {
                    // The only refused case is switching off an option that is on here and on in
                    // the parent profile while both modes are set. In that case the switch is
                    // re-checked to undo its own toggle.
                    if (!focusProfile.blockNotification || !parentMode || !childMode || !parentItems.get(0).blockNotification) {
                        focusProfile.blockNotification = !focusProfile.blockNotification;
                    } else {
                        notifSwitch.setChecked(true);
                    }
                } else {
                    // Without access the value stays false. Rebinding the row un-checks the switch
                    // that just flipped itself on.
                    focusProfile.blockNotification = false;
                    BlockSettingsAdapter.this.notifyItemChanged(getAdapterPosition());
                    listener.onChanged();
                }
            } else if (view.getId() == R.id.block_applaunch) {
                FocusProfile focusProfile = items.get(0);
                // Same parent lock as notifications, but launch blocking needs no access check.
                if (!focusProfile.blockLaunch || !parentMode || !childMode || !parentItems.get(0).blockLaunch) {
                    focusProfile.blockLaunch = !focusProfile.blockLaunch;
                } else {
                    appLaunchSwitch.setChecked(true);
                }
            }
        }
    }

    /**
     * Seven day buttons in Monday-to-Sunday order. Each button's tag is its index into activeDays.
     */
    class DaysHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button[] dayButtons = new Button[7];

        DaysHolder(View itemView) {
            super(itemView);
            dayButtons[0] = itemView.findViewById(R.id.mon);
            dayButtons[1] = itemView.findViewById(R.id.tue);
            dayButtons[2] = itemView.findViewById(R.id.wed);
            dayButtons[3] = itemView.findViewById(R.id.thu);
            dayButtons[4] = itemView.findViewById(R.id.fri);
            dayButtons[5] = itemView.findViewById(R.id.sat);
            dayButtons[6] = itemView.findViewById(R.id.sun);

            int index = 0;
            for (View button : dayButtons) {
                button.setOnClickListener(this);
                button.setTag(index++);
            }
        }

        void bindDays(FocusProfile focusProfile) {
            int index = 0;
            for (Button button : dayButtons) {
                // activeDays must have at least seven entries.
                button.setSelected(focusProfile.activeDays[index++]);
            }
        }

        @Override
        public void onClick(View view) {
            boolean selected = view.isSelected();
            int dayIndex = (int) view.getTag();
            FocusProfile focusProfile = items.get(0);
            // Selecting a day is always allowed. Deselecting is refused when the parent profile
            // also has that day active while both modes are set; the row is then left untouched.
            if (!selected || !parentMode || !childMode || !parentItems.get(0).activeDays[dayIndex]) {
                focusProfile.activeDays[dayIndex] = !selected;
                BlockSettingsAdapter.this.notifyItemChanged(getAdapterPosition());
            }
        }
    }

    /**
     * Lists the current hour ranges with delete buttons. Both the add hint and the empty-state
     * text open the hour sheet.
     */
    class IntervalsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HourRangeSheet.HourRangeListener {
        LinearLayout rangesContainer;
        View addHint;
        TextView emptyHint;

        IntervalsHolder(View itemView) {
            super(itemView);
            rangesContainer = itemView.findViewById(R.id.text);
            addHint = itemView.findViewById(R.id.hint);
            emptyHint = itemView.findViewById(R.id.excluded_apps_hint_n);
            emptyHint.setOnClickListener(this);
            // The empty-state text says that with no range chosen the block is active all day,
            // which matches saveTimeRanges storing all ones.
            emptyHint.setText(context.getString(R.string.select_the_time_range_you_want_the_block_to_be_active) + "\n" + context.getString(R.string.active_all_day));
            addHint.setOnClickListener(this);
        }

        @Override
        public void onHoursSelected(byte startHour, byte endHour) {
            // Adds to the in-memory list only, then rebinds so renderRanges redraws all rows.
            addRange(startHour, endHour);
            BlockSettingsAdapter.this.notifyItemChanged(getAdapterPosition());
        }

        void renderRanges() {
            // Rows are rebuilt from scratch on every bind, so no row views from an earlier bind
            // are left behind.
            rangesContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            RelativeLayout rangeItem = null;

            for (Interval timeRange : timeRanges) {
                rangeItem = (RelativeLayout) inflater.inflate(R.layout.time_range_row, rangesContainer, false);
                ((TextView) rangeItem.findViewById(R.id.interval)).setText(timeRange.format(context));
                View deleteButton = rangeItem.findViewById(R.id.delete);
                // The Interval itself is the tag, so delete needs no index that could drift after
                // sorting.
                deleteButton.setTag(timeRange);
                deleteButton.setOnClickListener(this);
                rangesContainer.addView(rangeItem);
            }
            if (timeRanges.size() > 0) {
                emptyHint.setVisibility(View.GONE);
            } else {
                emptyHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.hint || view.getId() == R.id.excluded_apps_hint_n) {
                HourRangeSheet sheet = new HourRangeSheet();
                sheet.setListener(this);
                sheet.show(fragment.getChildFragmentManager(), sheet.getTag());
            } else if (view.getId() == R.id.delete) {
                Interval i = (Interval) view.getTag();
                // ArrayList.remove(Object) drops the first element equal to the tagged interval.
                timeRanges.remove(i);
                BlockSettingsAdapter.this.notifyItemChanged(getAdapterPosition());
            }
        }
    }

    /**
     * Shows the icons of excluded apps or sites. The add button and the hint both open a picker.
     */
    class ExcludedAppsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaterialTextView excludedAppsTitle;
        MaterialTextView excludedAppsHint;
        View addButton;
        FlowLayout appsFlow;

        ExcludedAppsHolder(View view) {
            super(view);
            excludedAppsTitle = view.findViewById(R.id.excluded_apps);
            excludedAppsHint = view.findViewById(R.id.excluded_apps_hint);
            addButton = view.findViewById(R.id.add_big);
            addButton.setOnClickListener(this);
            excludedAppsHint.setOnClickListener(this);
            appsFlow = view.findViewById(R.id.apps);
        }

        /**
         * Blank names are skipped. The hint stays visible only when no icon was added, including
         * for a null argument.
         */
        void showExcludedApps(Iterable<String> pkgNames) {
            appsFlow.removeAllViews();
            boolean hasApps = false;
            if (pkgNames != null) {
                for (String pkg : pkgNames) {
                    if (!TextUtils.isEmpty(pkg)) {
                        hasApps = true;
                        ImageView imageView = new ImageView(context);
                        imageView.setBackgroundResource(R.drawable.apps_logo_background);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(appIconSize, appIconSize);
                        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                        imageView.setLayoutParams(layoutParams);
                        appsFlow.addView(imageView);
                        imageLoader.load(AppIconUrl.forPackage(pkg)).resize(appIconSize, appIconSize).into(imageView);
                    }
                }
            }

            if (hasApps) {
                excludedAppsHint.setVisibility(View.GONE);
            } else {
                excludedAppsHint.setVisibility(View.VISIBLE);
            }
        }

        // Entries are "name" or "name|type"; type 0 is an app, anything else a site.
        void showExcludedAppsString(String pkgNames) {
            appsFlow.removeAllViews();
            boolean hasApps = false;
            if (pkgNames != null) {
                String[] pkgs = pkgNames.split(",");

                for (String string : pkgs) {
                    String[] parts = string.split("\\|");
                    String packageName = parts[0];
                    int type = parts.length == 1 ? 0 : Integer.parseInt(parts[1]);
                    if (!TextUtils.isEmpty(packageName)) {
                        hasApps = true;
                        ImageView imageView = new ImageView(context);
                        imageView.setBackgroundResource(R.drawable.apps_logo_background);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(appIconSize, appIconSize);
                        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                        imageView.setLayoutParams(layoutParams);
                        appsFlow.addView(imageView);
                        imageLoader.load(type == 0 ? AppIconUrl.forPackage(packageName) : FaviconUrl.forSite(packageName)).resize(appIconSize, appIconSize).into(imageView);
                    }
                }
            }

            if (hasApps) {
                excludedAppsHint.setVisibility(View.GONE);
            } else {
                excludedAppsHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Goal-based profiles pick from the excluded list; every other subclass opens the app
            // picker.
            if (BlockSettingsAdapter.this instanceof GoalBasedLimitAdapter)
                callbacks.onOpenExcludedPicker(0);
            else
                callbacks.onOpenAppPicker(0);
        }
    }

    /**
     * Shows the motivation text and passes it to the callback for editing.
     */
    class MotivationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MaterialTextView headingText;
        MaterialTextView motivationText;

        MotivationHolder(View itemView) {
            super(itemView);
            headingText = itemView.findViewById(R.id.moti_text_heading);
            motivationText = itemView.findViewById(R.id.moti_text);
            motivationText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            FocusProfile focusProfile = items.get(0);
            // The callback always receives the text currently shown, either the stored text or the
            // default quote.
            if (TextUtils.isEmpty(focusProfile.config))
                callbacks.onMotivationClick(focusProfile, defaultQuote);
            else
                callbacks.onMotivationClick(focusProfile, focusProfile.config);
        }
    }

    /**
     * Add-more and save actions. Save only calls the callback; hour ranges are written only when
     * something calls saveTimeRanges.
     */
    class ButtonsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button addMoreButton;
        Button saveButton;

        ButtonsHolder(View itemView) {
            super(itemView);
            addMoreButton = itemView.findViewById(R.id.add_more);
            addMoreButton.setOnClickListener(this);
            saveButton = itemView.findViewById(R.id.save);
            saveButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.add_more) {
                // Outside parent mode, add-more simply asks the host to add another entry.
                if (!parentMode) {
                    callbacks.onAddMoreClicked();
                } else if (!childMode) {
                    FocusProfile focusProfile = items.get(0);
                    BlockConfigStore.getInstance(context).deleteByIdAsync(focusProfile.profile);
                    callbacks.onAddMoreClicked();
                }
            } else if (view.getId() == R.id.save) {
                callbacks.onSaveClicked();
            }

        }
    }

    /**
     * Hide-pause switch, available only when pro is unlocked.
     */
    class HidePauseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaterialTextView pauseHeading;
        SwitchCompat hidePauseSwitch;

        HidePauseHolder(View itemView) {
            super(itemView);
            pauseHeading = itemView.findViewById(R.id.pause_heading);
            hidePauseSwitch = itemView.findViewById(R.id.hide_pause_button);
            hidePauseSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (proUnlocked) {
                FocusProfile focusProfile = items.get(0);
                // Same parent lock as the other switches: while both modes are set and the parent
                // also hides the pause button, the switch is re-checked and the value stays on.
                if (focusProfile.hidePauseButton && parentMode && childMode && parentItems.get(0).hidePauseButton) {
                    hidePauseSwitch.setChecked(true);
                } else {
                    focusProfile.hidePauseButton = !focusProfile.hidePauseButton;
                }
            } else {
                // Without pro the switch is undone and the profile value is not touched.
                hidePauseSwitch.setChecked(false);
            }
        }
    }
}
