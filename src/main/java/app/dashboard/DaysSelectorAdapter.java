/*
 * Lists the rules of one app, website or profile as an expandable block: a header row, one row per
 * rule in item.profiles, and a control row at the end. Row kind follows only from position, so
 * rule rows are offset by one and every rule lookup subtracts one from the adapter position.
 * UsageHolder renders a rule by parsing its motivationalText according to its type code, and sends
 * edit and delete taps back to editConfig and deleteConfig. Header and control taps and rule edits
 * go to the ExpandListener with the whole item, while deleting a rule is done here: the store is
 * asked to delete it, the in-memory list shrinks and the rows are notified.
 */
package app.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.FlowLayout;
import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import app.ui.BaseCursorAdapter;
import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.blocklist2.IntervalsLimitAdapter;
import androidx.appcompat.graphics.drawable.DrawableWrapper;
import com.squareup.picasso.Picasso;
import app.icon.AppIconUrl;
import app.icon.FaviconUrl;
import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.util.AnalyticsTracker;
import app.util.ClientProvider;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;

import java.util.ArrayList;

public class DaysSelectorAdapter extends BaseCursorAdapter {


    protected final Context context;
    private final LayoutInflater inflater;
    /**
     * Day names are indexed like activeDays and read from the days_arr array resource; bind
     * concatenates the names of the active days with no separator.
     */
    private final String[] dayNames;
    protected final String launchesLabel;
    protected final String dailyLabel;
    protected final String hourlyLabel;
    protected final String waitForLabel;
    private final String goalLabel;
    protected final String toLabel;
    private final String noIntervalLabel;
    private final int iconPadding;
    private final int logoSize;
    // Bundle object with extra info
    private final Bundle args;
    protected PreferenceStore settings;
    private final ExpandListener listener;
    private final AppProfile item;
    private final Picasso imageLoader;
    /**
     * True when item is an AppSettings, a profile grouping several packages; it picks the header
     * layout, the header contents and the control row's button text.
     */
    private final boolean isProfile;
    private final boolean isExpandable = false;
    private final boolean isCollapsible = false;

    /**
     * Every label and dimension is read once here and handed to each UsageHolder.bind call, so
     * binding a rule row does not fetch them again.
     */
    public DaysSelectorAdapter(Context context, ExpandListener listener, AppProfile item, Bundle args) {
        this.item = item;
        this.isProfile = item instanceof AppSettings;
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dayNames = context.getResources().getStringArray(R.array.days_arr);
        this.settings = PreferenceStore.getInstance(context);
        this.launchesLabel = context.getString(R.string.launches);
        this.dailyLabel = context.getString(R.string.daily);
        this.hourlyLabel = context.getString(R.string.hourly);
        this.waitForLabel = context.getString(R.string.wait_x_for_y);
        this.goalLabel = context.getString(R.string.goal_string);
        this.toLabel = context.getString(R.string.to);
        this.noIntervalLabel = context.getString(R.string.no_interval_selected);
        this.imageLoader = ClientProvider.getClient(context);
        Resources resources = context.getResources();
        this.iconPadding = (int) resources.getDimension(R.dimen.profile_icon_padding);
        this.logoSize = (int) resources.getDimension(R.dimen.logo_size);
        this.args = args;
    }

    /**
     * One header, one row per rule and one control row: three rules give five items, with the
     * header at 0, rules at 1 to 3 and the control row at 4.
     */
    @Override
    public int getItemCount() {
        return item.profiles.size() + 2;
    }

    /**
     * Type 0 is the header, 2 the control row after the last rule, and 1 every rule row; with no
     * rules the control row sits at position 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else if (position == item.profiles.size() + 1)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UsageHolder) {
            UsageHolder usageHolder = (UsageHolder) holder;
            FocusProfile config;
            // Rule rows start at position 1, so position 3 shows item.profiles index 2. Passing
            // size > 1 hides the delete icon when only one rule exists.
            config = item.profiles.get(position - 1);
            usageHolder.bind(config, context, item.profiles.size() > 1, dayNames, toLabel, noIntervalLabel,
                    dailyLabel, hourlyLabel, launchesLabel, waitForLabel, goalLabel, iconPadding, logoSize, imageLoader);
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // A profile header shows its name and one icon per member package; an app or site
            // header shows one icon, the usage summary from args and the enabled state.
            if (isProfile) {
                AppSettings app = (AppSettings) item;
                headerHolder.titleView.setText(app.profileName);
                headerHolder.appsLayout.removeAllViews();
                // One icon is added per key of packageTypes. The old icons are removed first, so a
                // rebound header does not keep adding more icons.
                for (String pkg : app.packageTypes.keySet()) {
                    ImageView iconView1 = new ImageView(context);
                    iconView1.setBackgroundResource(R.drawable.apps_logo_background);
                    iconView1.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    iconView1.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
                    headerHolder.appsLayout.addView(iconView1);
                    // A type of 1 (a website) loads the domain's favicon from the Google favicon
                    // service. Any other type loads the app icon for the key.
                    if (app.packageTypes.get(pkg) == 1) {
                        imageLoader.load("https://www.google.com/s2/favicons?sz=64" + "&domain=" + pkg)
                                .resize(logoSize, logoSize).into(iconView1);
                    } else
                        imageLoader.load(AppIconUrl.forPackage(pkg))
                                .resize(logoSize, logoSize).into(iconView1);
                }
            } else {
                // An args type of 1 marks a website, whose package name is its domain and serves
                // as both title and favicon domain; otherwise the title comes from APP_NAME.
                if (args.getInt("type") == 1) {
                    headerHolder.titleView.setText(item.packageName);
                    imageLoader.load("https://www.google.com/s2/favicons?sz=64&domain=" + item.packageName)
                            .into(headerHolder.iconView);
                } else {
                    headerHolder.titleView.setText(args.getString("APP_NAME"));
                    imageLoader.load(AppIconUrl.forPackage(item.packageName)).into(headerHolder.iconView);
                }
                // TIME_SPENT and times_opened are joined with a bar; a key missing from args would
                // show as the text null.
                headerHolder.lastUsedView.setText(args.getString("TIME_SPENT") + " | " + args.getString("times_opened"));
                headerHolder.enabledButton.setSelected(item.isEnabled());
            }
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * The header and control holders are inner classes, so they reach item and listener directly;
     * the static rule holder is given this adapter explicitly. Unknown types go to the base class.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view;
            if (isProfile) {
                view = inflater.inflate(R.layout.expend_header_profile, parent, false);
                return new HeaderHolder(view);
            }
            view = inflater.inflate(R.layout.expend_header_app, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.usage_expended_apps, parent, false);
            return new UsageHolder(view, this);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.expend_control, parent, false);
            return new ControlHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * position is already a rule index here; the caller has converted it from the adapter
     * position.
     */
    public void editConfig(int position) {
        FocusProfile focusProfile =
                item.profiles.get(position);
        listener.onEditRule(item, focusProfile);
    }

    /**
     * Removes the rule at a rule index: BlockConfigStore is asked to delete it by its profile
     * field, then the rule is dropped from item.profiles and its row removed.
     */
    public void deleteConfig(int position) {
        FocusProfile focusProfile =
                item.profiles.get(position);
        BlockConfigStore.getInstance(context).deleteByIdAsync(focusProfile.profile);
        // indexOf returns the first equal entry, so index equals position unless an earlier entry
        // compares equal to this rule.
        int index = item.profiles.indexOf(focusProfile);
        item.profiles.remove(index);
        //+1 since its second row item
        notifyItemRemoved(index + 1);
        // With two rules, deleting position 0 removes row 1 and leaves one rule; rebinding row 1
        // then hides its delete icon, because bind receives size > 1 as false.
        if (item.profiles.size() == 1) {
            //update collapsed ui
            notifyItemChanged(1);
        }
        AnalyticsTracker.logEvent("EXPEND_REMOVE");
    }

    /**
     * Header row; its optional edit view opens the editor for the whole item, not for a single
     * rule.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView lastUsedView;
        ImageButton enabledButton;
        FlowLayout appsLayout;
        View editView;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            lastUsedView = itemView.findViewById(R.id.last_used);
            enabledButton = itemView.findViewById(R.id.enabled);
            appsLayout = itemView.findViewById(R.id.apps);
            editView = itemView.findViewById(R.id.edit_config);
            // Only some header layouts contain edit_config, so the listener is set only when the
            // view is found.
            if (editView != null)
                editView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            listener.onEditItem(item);
        }
    }

    /**
     * Static, so a rule is bound only from the values passed to bind; edit and delete taps are
     * routed through the adapter reference.
     */
    public static class UsageHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public final View rowView;
        final TextView daysView;
        final MaterialTextView notifBlockedView;
        final ImageView editView;
        final ImageView deleteView;
        final ImageView launchView;
        final FlowLayout appsLayout;
        private final DaysSelectorAdapter adapter;

        public UsageHolder(@NonNull View itemView, DaysSelectorAdapter adapter) {
            super(itemView);
            rowView = itemView;
            daysView = itemView.findViewById(R.id.collapseddays);
            notifBlockedView = itemView.findViewById(R.id.notif_blocked);
            editView = itemView.findViewById(R.id.edit_config);
            deleteView = itemView.findViewById(R.id.delete_config);
            launchView = itemView.findViewById(R.id.launch_blocked);
            appsLayout = itemView.findViewById(R.id.apps);
            this.adapter = adapter;
            // With no adapter the edit icon is hidden; the delete icon gets its listener either
            // way.
            if (adapter == null)
                editView.setVisibility(View.GONE);
            else
                editView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        /**
         * Shows one rule. type holds a rule-kind code, and motivationalText holds that
         * kind's parameters as text. The expected format depends on the kind, and a value that
         * does not parse throws.
         */
        public void bind(FocusProfile profile, Context context, boolean showDeleteIcon, String[] dayNames,
                         String toLabel, String noInterval, String daily, String hourly,
                         String launchesLabel, String waitForLabel, String goalLabel,
                         int iconPadding, int logoSize, Picasso imageLoader) {
            // Delete is shown only while the item has more than one rule, so the last rule cannot
            // be removed from its row.
            if (!showDeleteIcon)
                deleteView.setVisibility(View.GONE);
            else
                deleteView.setVisibility(View.VISIBLE);

            Drawable backgroundCompat;
            // The notification view's start drawable shows whether notifications are blocked; its
            // text is set later by the type switch.
            if (profile.blockNotification) {
                backgroundCompat = ContextCompat.getDrawable(context, R.drawable.v2_block_notif_background);
                Drawable wrappedIcon = new DrawableWrapper(backgroundCompat);
                backgroundCompat.setBounds(0, 0, backgroundCompat.getIntrinsicWidth(), backgroundCompat.getIntrinsicHeight());
                wrappedIcon.setBounds(0, 0, backgroundCompat.getIntrinsicWidth(), backgroundCompat.getIntrinsicHeight());
                notifBlockedView.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedIcon, null, null, null);
            } else {
                backgroundCompat = ContextCompat.getDrawable(context, R.drawable.v2_block_notif_dbackground);
                Drawable wrappedIcon = new DrawableWrapper(backgroundCompat);
                backgroundCompat.setBounds(0, 0, backgroundCompat.getIntrinsicWidth(), backgroundCompat.getIntrinsicHeight());
                notifBlockedView.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedIcon, null, null, null);
            }

            // The launch icon likewise switches between its blocked and not-blocked drawables.
            if (profile.blockLaunch) {
                launchView.setImageResource(R.drawable.v2_block_launch_background);
            } else {
                launchView.setImageResource(R.drawable.v2_block_launch_dbackground);
            }

            // Each kind sets the days text and the detail text, and every kind except 8 hides the
            // icon flow. A type matching no case leaves both texts as a recycled holder last had
            // them.
            switch (profile.type) {
                case "7":
                    appsLayout.setVisibility(View.GONE);
                    // Active days are joined without separators: activeDays true at 0 and 2 gives
                    // dayNames[0] followed directly by dayNames[2].
                    StringBuilder days = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i])
                            days.append(dayNames[i]);
                    }
                    daysView.setText(days.toString());
                    // motivationalText holds after:for; the wait label receives the for duration
                    // first and the after duration second. Text without a colon throws on
                    // strings[1].
                    String[] strings = profile.motivationalText.split(":");
                    long afterTime = Long.parseLong(strings[0]);
                    long forTime = Long.parseLong(strings[1]);
                    notifBlockedView.setText(String.format(waitForLabel, BaseCursorAdapter.formatDurationLong(forTime),
                            BaseCursorAdapter.formatDurationLong(afterTime)));
                    break;
                case "3":
                    appsLayout.setVisibility(View.GONE);
                    // Keep-away shows the fixed keep_away text as its days line and hands
                    // motivationalText unparsed to the formatter for the blocked-until text.
                    String blockedUntil = profile.motivationalText;
                    notifBlockedView.setText(ResetTimeFormatter.getInstance(context).formatBlockedUntilString(blockedUntil));
                    daysView.setText(R.string.keep_away);
                    break;
                case "5":
                case "1":
                    appsLayout.setVisibility(View.GONE);
                    days = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i])
                            days.append(dayNames[i]);
                    }
                    daysView.setText(days.toString());
                    // Both kinds store a single number; kind 1 appends the daily label and kind 5
                    // the hourly label.
                    if (profile.type.equals("1"))
                        notifBlockedView.setText(BaseCursorAdapter.formatDurationLong(Long.parseLong(profile.motivationalText)) + " " + daily);
                    else
                        notifBlockedView.setText(BaseCursorAdapter.formatDurationLong(Long.parseLong(profile.motivationalText)) + " " + hourly);
                    break;
                case "8":
                    // Only the part before the first colon is the goal duration; any further
                    // fields are ignored here.
                    String target = profile.motivationalText.split(":")[0];
                    long targetTime = Long.parseLong(target);
                    // The old icons are cleared and the layout shown again, because holders are
                    // recycled and other kinds hide it.
                    appsLayout.removeAllViews();
                    appsLayout.setVisibility(View.VISIBLE);
                    if (profile.whiteListedPackage != null) {
                        // whiteListedPackage is a comma list of name or name|flag entries, each
                        // getting one icon; a null value adds none.
                        String[] domains = profile.whiteListedPackage.split(",");
                        for (String pkg : domains) {
                            String[] split = pkg.split("\\|");
                            String domain = split[0];
                            // A missing flag counts as 0, an app: a.b loads the app icon, while
                            // site.com|1 loads the site's favicon. A non-numeric flag throws.
                            int isWeb = split.length == 1 ? 0 : Integer.parseInt(split[1]);
                            ImageView iconView1 = new ImageView(context);
                            iconView1.setBackgroundResource(R.drawable.apps_logo_background);
                            iconView1.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                            iconView1.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
                            appsLayout.addView(iconView1);
                            imageLoader.load(isWeb == 0 ? AppIconUrl.forPackage(domain) : FaviconUrl.forSite(domain))
                                    .resize(logoSize, logoSize)
                                    .into(iconView1);
                        }
                    }
                    days = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i])
                            days.append(dayNames[i]);
                    }
                    daysView.setText(days.toString());
                    notifBlockedView.setText(String.format(goalLabel, BaseCursorAdapter.formatDurationLong(targetTime)));
                    break;
                case "6":
                case "4":
                    appsLayout.setVisibility(View.GONE);
                    days = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i])
                            days.append(dayNames[i]);
                    }
                    daysView.setText(days.toString());
                    // The launches label is formatted with the parsed count; kind 4 is daily and
                    // kind 6 hourly.
                    if (profile.type.equals("4"))
                        notifBlockedView.setText(String.format(launchesLabel, Integer.parseInt(profile.motivationalText)) + " " + daily);
                    else
                        notifBlockedView.setText(String.format(launchesLabel, Integer.parseInt(profile.motivationalText)) + " " + hourly);
                    break;
                case "2":
                    appsLayout.setVisibility(View.GONE);
                    days = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (profile.activeDays[i])
                            days.append(dayNames[i]);
                    }

                    // Intervals are parsed from motivationalText into this list and joined into
                    // one line, with noInterval passed to the joiner alongside them.
                    ArrayList<IntervalsLimitAdapter.Interval> intervals = new ArrayList<>(5);
                    IntervalsLimitAdapter.parseIntervals(profile.motivationalText, intervals);
                    String intervalStr = IntervalsLimitAdapter.joinIntervals(context, noInterval, intervals);
                    notifBlockedView.setText(intervalStr);
                    daysView.setText(days.toString());
                    break;
            }
        }

        /**
         * An adapter position of -1 (no position) is ignored; otherwise one is subtracted for the
         * header, so row 1 edits or deletes rule 0. Any view other than edit_config counts as
         * delete.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() > -1) {
                int position = getAdapterPosition() - 1;
                if (v.getId() == R.id.edit_config) {
                    adapter.editConfig(position);
                } else {
                    adapter.deleteConfig(position);
                }
            }
        }
    }


    /**
     * Last row: its delete button reports onDeleteItem for the whole item and its add button,
     * labelled edit profile for profiles and add limit otherwise, reports onAddLimit.
     */
    public class ControlHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ControlHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.delete).setOnClickListener(this);
            TextView addView = itemView.findViewById(R.id.add);
            if (isProfile)
                addView.setText(R.string.edit_profile);
            else
                addView.setText(R.string.add_limit);
            addView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.delete) {
                // A holder that is no longer bound reports NO_POSITION, and the tap is then
                // dropped.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onDeleteItem(item);
                }
            } else if (id == R.id.add) {
                listener.onAddLimit(item);
            }
        }
    }

    /**
     * Callbacks to the host; each one receives the whole item, and onEditRule also receives the
     * chosen rule.
     */
    public interface ExpandListener {
        void onDeleteItem(AppProfile item);

        void onEditItem(AppProfile item);

        void onAddLimit(AppProfile item);

        void onEditRule(AppProfile item, FocusProfile rule);
    }
}
