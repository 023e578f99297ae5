/*
 * Builds and binds a single RecyclerView list for the dashboard. The rows are a permission card, a
 * greeting with stats, allowed apps, a lock-home row, a quick-options section and a profiles
 * section. buildDashboardItems decides which rows exist, gives each an order key and sorts them.
 * It also caches the permission flags and the row indexes that setBlockedCounts, setStatsCursor
 * and setProfiles use to notify single rows or ranges. onCreateViewHolder maps each row type to
 * one inner holder class, and onBindViewHolder fills it from the adapter's shared state (profiles,
 * blockedCounts, statsCursor, preferences). Clicks go back to the host through weakly held
 * listener interfaces, and every listener is null-checked before use.
 */
package app.dashboard;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.internal.FlowLayout;
import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;
import com.draterel.AccessibilityService;

import app.applock.BlockConfigStore;
import app.blocklist.BlockCountAdapter;
import app.blocklist.StatsAdapter;
import app.icon.AppIconUrl;
import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.util.AnalyticsTracker;
import app.util.AppNavigator;
import app.util.Logger;
import app.util.PermissionWatcher;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;
import ui2.CenterSnapHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DashboardAdapter2 extends ProfileAdapterBase {

    /**
     * Every listener is held through a WeakReference, so the adapter does not keep its host alive.
     * Each callback site reads get() and drops the click when the reference has been cleared.
     */
    private final WeakReference<DashboardListener> listener;
    /**
     * The number of profile icons that fit in a row when room is also kept for the "x more" label.
     * It is computed once in the constructor.
     */
    private final int maxIconsShown;
    public ArrayList<AppSettings> profiles = new ArrayList<>();
    private final int iconsPerRow;
    /**
     * Holds four counts, read by index: 0 apps, 1 sites, 2 keywords, 3 schedules. Any array passed
     * to setBlockedCounts must keep at least four entries, or bindCounts goes out of bounds.
     */
    private int[] blockedCounts = new int[4];
    /**
     * This is the adapter position of a row whose profile was just toggled, or -1 when there is
     * none. setProfiles consumes it to refresh only that row.
     */
    private int pendingPosition = -1;
    /**
     * These are adapter positions recorded by the last buildDashboardItems call. They go stale if
     * items is replaced by any other means. profileCount mirrors the size of profiles, and is 0
     * when profiles is null.
     */
    private int lockHomeIndex, profileStartIndex, statsItemIndex, quickOptionsIndex,profileCount;
    private final WeakReference<BlockCountAdapter.BlockActionListener> blockedListener;
    private final WeakReference<PermissionListener> permissionListener;
    private final WeakReference<StatsAdapter.StatClickListener> appsListener;

    private ArrayList<DashboardItem> items;
    private final LayoutInflater inflater;
    /**
     * Six profile colours, resolved once from resources in the constructor.
     */
    private final int[] profileColors = new int[6];
    /**
     * Background colours for the quick-option cards, indexed by card position. bindCounts reads
     * only the first four entries.
     */
    private final int[] quickOptionBackgrounds = new int[]{
            R.color.quick_options_bg1,
            R.color.quick_options_bg2,
            R.color.quick_options_bg3,
            R.color.quick_options_bg4,
            R.color.quick_options_bg5,
    };
    private final int[] quickOptionTextColors = new int[]{
            R.color.quick_options_text1,
            R.color.quick_options_text2,
            R.color.quick_options_text3,
            R.color.quick_options_text4,
            R.color.quick_options_text5,
    };
    /**
     * Permission flags cached by buildDashboardItems. They are read later by the permission card's
     * bind, by refreshPermissionCard and by the card's click handler.
     */
    private boolean accessibilityMissing, usageAccessMissing, batteryOptimisationMissing, overlayMissing, permissionsCrossed;
    private android.database.Cursor statsCursor;

    public DashboardAdapter2(Context context, WeakReference<AppUsageAdapter.AppActionListener> actionListenerRef,
                             WeakReference<DashboardListener> listener,
                             WeakReference<BlockCountAdapter.BlockActionListener> blockedListener,
                             WeakReference<StatsAdapter.StatClickListener> appsListener,
                             WeakReference<PermissionListener> permissionListener) {
        super(context, actionListenerRef);
        this.listener = listener;
        this.blockedListener = blockedListener;
        this.appsListener = appsListener;
        this.permissionListener = permissionListener;
        // timeFormat and prefs are inherited fields that the bind code and buildDashboardItems
        // read.
        this.timeFormat = ResetTimeFormatter.getInstance(context).getTimeFormat();
        this.prefs = PreferenceStore.getInstance(context);
        profileColors[0] = ContextCompat.getColor(context, R.color.profile_1);
        profileColors[1] = ContextCompat.getColor(context, R.color.profile_2);
        profileColors[2] = ContextCompat.getColor(context, R.color.profile_3);
        profileColors[3] = ContextCompat.getColor(context, R.color.profile_4);
        profileColors[4] = ContextCompat.getColor(context, R.color.profile_5);
        profileColors[5] = ContextCompat.getColor(context, R.color.profile_6);

        // How many profile icons fit in a row, with and without room for the "x more" label.
        int screenWidth = (int) (Resources.getSystem()
                .getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.card_margins_paddings));
        int moreWidth = (int) context.getResources().getDimension(R.dimen.x_more_width);
        // Each icon slot is logoSize plus padding on both sides. With a 96 px logo and 12 px
        // padding the slot is 120 px, so 1032 / 120 = 8 icons per row.
        iconsPerRow = (screenWidth) / (logoSize + profileIconPadding * 2);
        // Same sum with the "x more" width taken off first. With a 150 px label, (1032 - 150) /
        // 120 = 7 icons.
        maxIconsShown = (screenWidth - moreWidth) / (logoSize + profileIconPadding * 2);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Checks whether the given accessibility service component is among the running services. It
     * returns true (disabled) when the list is null or the component is not found.
     */
    private boolean isAccessibilityServiceDisabled() {
        ComponentName serviceName = new ComponentName(context, AccessibilityService.class);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match cannot be missed because
        // of a cap on the list size.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

        if (services == null) {
            return true;
        }

        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.equals(serviceName)) {
                return false; // service found
            }
        }
        return true;
    }

    /**
     * Returns the greeting string resource based on the current time of day.
     */
    private int getGreetingResId() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 0–11 give morning and 12–15 give afternoon; anything from 16:00 on gives evening
        // (for example 15:59 is afternoon and 16:00 is evening).
        if (hour >= 0 && hour < 12) {
            return R.string.good_morning;
        } else if (hour >= 12 && hour < 16) {
            return R.string.good_afternoon;
        } else {
            return R.string.good_evening;
        }
    }

    /**
     * Create a ViewHolder for the given view type using the cached LayoutInflater.
     */
    private RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Row types map to holders as follows: 5 profile, 4 allowed apps, 11 lock home, 8 section
        // header, 10 stats, 9 add profile, 12 permission card, 7 expanded quick options. Every
        // other type, which in practice is 6 from buildDashboardItems, gets the collapsed
        // blocked-counts row.
        if (viewType == 5) {
            long time = System.currentTimeMillis();
            View view = inflater.inflate(R.layout.expendable_profile_item, parent, false);
            Logger.log("Bind Create Profile" + (System.currentTimeMillis() - time));
            return new AppsViewHolder(view, this);
        } else if (viewType == 4) {
            Logger.log("Bind Allowrd Apps");
            View view = inflater.inflate(R.layout.v2_dashboard_allowed_apps, parent, false);
            return new AllowedAppsViewHolder(view);
        } else if (viewType == 11) {
            Logger.log("Bind Allowrd Apps");
            View view = inflater.inflate(R.layout.v2_item_lock_home, parent, false);
            return new LockHomeViewHolder(view);
        } else if (viewType == 8) {
            Logger.log("Bind Create Header");
            View view = inflater.inflate(R.layout.header_layout, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 10) {
            Logger.log("Bind Create Stats");
            View view = inflater.inflate(R.layout.v2_dashboard_item_options, parent, false);
            return new StatsViewHolder(view);
        } else if (viewType == 9) {
            Logger.log("Bind Create Add Profile");
            View view = inflater.inflate(R.layout.v2_item_add_profile, parent, false);
            return new AddProfileViewHolder(view);
        } else if (viewType == 12) {
            Logger.log("Bind Create Add Profile");
            View view = inflater.inflate(R.layout.v2_dashboard_permission, parent, false);
            return new PermissionViewHolder(view);
        } else if (viewType == 7) {
            Logger.log("Bind Create Quikc Options");
            View view = inflater.inflate(R.layout.v2_dashboard_blocked_expended_item, parent, false);
            return new QuickOptionsViewHolder(view, blockedListener);
        } else  {
            Logger.log("Bind Create Quikc Options");
            View view = inflater.inflate(R.layout.v2_dashboard_blocked_item, parent, false);
            return new BlockedItemViewHolder(view, blockedListener);
        }
    }

    /**
     * Subtraction is safe here because every order value built below is a small int well away from
     * overflow.
     */
    private static int compareByOrder(DashboardItem a, DashboardItem b) {
        return a.order - b.order;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Fixed rows use negative constant ids and profile rows use the hash of the profile name.
        return items.get(position).itemId;
    }

    /**
     * Refreshes the permission card at the top, or removes it when nothing is left to grant.
     */
    public void refreshPermissionCard() {
        // This is the exact negation of the condition that makes buildDashboardItems add the card.
        // So it removes row 0 when the freshly built list no longer holds the card, and otherwise
        // rebinds row 0.
        if (!overlayMissing && !accessibilityMissing && !usageAccessMissing
                && (!batteryOptimisationMissing || permissionsCrossed)) {
            notifyItemRemoved(0);
        } else {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Rebuilds the whole row list from the live permission state and preferences. It refreshes
     * every cached flag and index as a side effect, so callers assign the result to items before
     * notifying.
     */
    public ArrayList<DashboardItem> buildDashboardItems() {
        ArrayList<DashboardItem> list = new ArrayList<>();

        // This flag is computed from the accessibility check in AppNavigator. In the card it
        // chooses the "enable" label for the access button.
        overlayMissing = !AppNavigator.isAccessibilityServiceEnabled(context);
        batteryOptimisationMissing = false;
        // The battery check exists only on API 23 and up. On lower versions, and when no settings
        // screen can handle the intent, the battery row never shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
                Intent batteryOptimisationIntent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                if (batteryOptimisationIntent.resolveActivity(context.getPackageManager()) != null) {
                    batteryOptimisationMissing = true;
                }
            }
        }
        usageAccessMissing = Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !PermissionWatcher.getOverlayInstance(context).isGranted();
        accessibilityMissing = isAccessibilityServiceDisabled();
        // These preferences set each section's order base. The defaults are 0 and 1, which put
        // quick options (base 40) before profiles (base 80).
        int quickOptions = prefs.getInt("DASHBOARD_QK_OP", 0);
        int pos = prefs.getInt("DASHBOARD_PROFILE", 1);
        permissionsCrossed = prefs.getBoolean("DASHBOARD_PER_CROSSED", false);
        // The battery row alone can be dismissed through the crossed flag. Any other missing
        // permission adds the card regardless, and resets the flag so that a later dismissal has
        // to be made again.
        if(overlayMissing || accessibilityMissing || usageAccessMissing || (batteryOptimisationMissing && !permissionsCrossed)) {
            prefs.setBoolean("DASHBOARD_PER_CROSSED", false);
            // The permission card has id -7 and order -1. It sorts ahead of the stats row, which
            // has order 0, so it always lands at position 0 when present.
            list.add(new DashboardItem(12, -7, -1));
        }
        DashboardItem stats = new DashboardItem(10, 0, 0);
        list.add(stats);
        list.add(new DashboardItem(4, -1, 1));
        DashboardItem lockHome = new DashboardItem(11, -2, 2);
        list.add(lockHome);
        // Section order is (base + 1) * 40, with rows inside a section at +1, +2 and so on. With
        // quickOptions 0 and pos 1 the rows run: quick header 40, quick body 41, profiles header
        // 80, add profile 81, then profiles from 82. The header and the row after it stay adjacent
        // only while no row from another section falls between them.
        DashboardItem header = new DashboardItem(8, -3, (quickOptions + 1) * 40);
        list.add(header);
        // The expanded preference chooses the row type: 7 for the card grid, 6 for the horizontal
        // counts row. Both share itemId -5.
        if (prefs.getBoolean("QUICK_OPTIONS_EXPENDED", true)) {
            list.add(new DashboardItem(7, -5, (quickOptions + 1) * 40 + 1));
        } else {
            list.add(new DashboardItem(6, -5, (quickOptions + 1) * 40 + 1));
        }
        // Only this header is built with isHeader true. That is how the bind step tells the
        // profiles header apart from the quick-actions header.
        DashboardItem profilesHeader = new DashboardItem(8, -4, (pos+1)*40, -1, true);
        list.add(profilesHeader);
        list.add(new DashboardItem(9, -6, (pos+1)*40 + 1));
        for (int i = 0; i < profileCount; i++) {
            // The profileIndex i links each row back to profiles. The bind and click code resolve
            // the profile through that index, not through the adapter position.
            list.add(new DashboardItem(5, profiles.get(i).profileName.hashCode(), (pos+1)*40 + 2 + i, i, false));
        }
        // Collections.sort is stable, so rows with equal order keep the order in which they were
        // added above.
        Collections.sort(list, DashboardAdapter2::compareByOrder);
        // This points at the quick-options body row, just below its header.
        quickOptionsIndex = list.indexOf(header) + 1;
        lockHomeIndex = list.indexOf(lockHome);
        statsItemIndex = list.indexOf(stats);
        // This skips the profiles header and the add-profile row, landing on the first profile
        // row.
        profileStartIndex = list.indexOf(profilesHeader) + 2;
        return list;
    }

    /**
     * Update items order.
     */
    public void setItems(ArrayList<DashboardItem> dashboardItems) {
        this.items = dashboardItems;
    }

    /**
     * Update the adapter data list.
     *
     * @param profiles list of profiles to display
     */
    public void setProfiles(ArrayList<AppSettings> profiles) {
        // oldSize must be read before items is rebuilt, because getItemCount reads items.
        int oldSize = getItemCount();
        this.profiles = profiles;
        this.profileCount = profiles == null ? 0 : profiles.size();
        this.items = buildDashboardItems();
        // If a single row was toggled, only update that row.
        if (pendingPosition != -1) {
            notifyItemChanged(pendingPosition);
            pendingPosition = -1;
            return;
        }

        int newSize = items.size();
        // Any size change is treated as profiles being added or removed at the start of the
        // profile range. Example: going from 3 to 4 profiles takes 10 rows to 11 and inserts 1 row
        // at profileStartIndex.
        if (newSize > oldSize) {
            notifyItemRangeInserted(profileStartIndex, newSize - oldSize); // Triggers insertion animation
        } else if (oldSize > newSize) {
            notifyItemRangeRemoved(profileStartIndex, oldSize - newSize); // Triggers removal animation
        }

        if (this.profileCount > 0) {
            // Rebinds every profile row, because names and icons may have changed even when the
            // count stayed the same.
            notifyItemRangeChanged(profileStartIndex, this.profileCount);
        }
    }

    public void setBlockedCounts(int[] counts) {
        this.blockedCounts = counts;
        // Only the quick-options body row is rebound. Both of its holder types read blockedCounts
        // when they bind.
        notifyItemChanged(quickOptionsIndex);
    }

    public void setStatsCursor(android.database.Cursor cursor) {
        this.statsCursor = cursor;
        // The cursor is only kept and passed on at bind time. Until this is called, the stats row
        // is bound with a null cursor.
        notifyItemChanged(statsItemIndex);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AppsViewHolder) {
            Logger.log("Bind Profiles");
            AppsViewHolder vh = (AppsViewHolder) holder;
            // When profiles is null or empty, the row is left as it was.
            if (profiles != null && profiles.size() > 0) {
                AppSettings profile = profiles.get(items.get(position).profileIndex);
                vh.titleView.setText(profile.profileName);
                bindProfileDetails(vh, profile);

                FlowLayout flex = (FlowLayout) vh.clickView;
                // The flow layout is tagged with the key of the profile it last drew. A rebind for
                // the same profile keeps the existing icons and the "x more" label, and skips
                // reloading images.
                String cachedKey = (String) flex.getTag();
                if (cachedKey == null || !cachedKey.equals(profile.profileKey)) {
                    flex.setTag(profile.profileKey);
                    flex.removeAllViews();

                    int total = profile.packageTypes.size();
                    // Every icon is shown when they all fit in one row. Otherwise the smaller
                    // count is used so the label has space. Example: 10 apps with 8 per row and 7
                    // beside the label shows 7 icons and "3 more". With exactly 8 apps all 8 show
                    // and the label is hidden.
                    int maxShow = total <= iconsPerRow
                            ? total
                            : maxIconsShown;
                    int shown = 0;
                    for (String pkg : profile.packageTypes.keySet()) {
                        if (shown >= maxShow) break;
                        ImageView logo = new ImageView(context);
                        logo.setBackgroundResource(R.drawable.apps_logo_background);
                        logo.setPadding(profileIconPadding, profileIconPadding,
                                profileIconPadding, profileIconPadding);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(logoSize, logoSize);
                        logo.setLayoutParams(params);
                        flex.addView(logo);
                        // A value of 1 marks a website entry. Its key is used as a domain for a
                        // web favicon lookup, while every other value loads an app icon for the
                        // package name.
                        if (profile.packageTypes.get(pkg) == 1) {
                            imageLoader.load("https://www.google.com/s2/favicons?sz=64&domain=" + pkg)
                                    .resize(logoSize, logoSize)
                                    .into(logo);

                        } else {
                            imageLoader.load(AppIconUrl.forPackage(pkg))
                                    .resize(logoSize, logoSize)
                                    .into(logo);
                        }
                        shown++;
                    }
                    int remaining = total - maxShow;
                    if (remaining > 0) {
                        vh.moreLabel.setVisibility(View.VISIBLE);
                        vh.moreLabel.setText(
                                context.getString(R.string.x_more, remaining));
                    } else {
                        vh.moreLabel.setVisibility(View.GONE);
                    }
                }
            }
        } else if (holder instanceof AllowedAppsViewHolder) {
            AllowedAppsViewHolder vh = (AllowedAppsViewHolder) holder;
            FlowLayout flex = vh.appsLayout;
            // Unlike profile rows this row has no cache. It clears its icons and redraws them from
            // the comma-separated "usable_apps" preference on every bind.
            flex.removeAllViews();
            String allowedApps = prefs.getString("usable_apps", null);
            boolean hasAllowed = false;
            if(!TextUtils.isEmpty(allowedApps)) {
                for (String pkg : allowedApps.split(",")) {
                    hasAllowed = true;
                    ImageView logo = new ImageView(context);
                    logo.setBackgroundResource(R.drawable.apps_logo_background);
                    logo.setPadding(profileIconPadding, profileIconPadding,
                            profileIconPadding, profileIconPadding);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(logoSize, logoSize);
                    logo.setLayoutParams(params);
                    flex.addView(logo);
                    imageLoader.load(AppIconUrl.forPackage(pkg))
                            .resize(logoSize, logoSize)
                            .into(logo);
                }
            }
            // The hint is shown only when the stored list is null or empty. Splitting any
            // non-empty string yields at least one entry, so hasAllowed is then true.
            if(hasAllowed) {
                vh.hintView.setVisibility(View.GONE);
            } else {
                vh.hintView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof StatsViewHolder) {
            Logger.log("Bind Stats");
            StatsViewHolder vh = (StatsViewHolder) holder;
            // The greeting is picked from the clock at bind time, so it only changes when the row
            // is rebound.
            vh.saluteView.setText(getGreetingResId());
            vh.bindCursor(statsCursor);
        } else if (holder instanceof BlockedItemViewHolder) {
            Logger.log("Bind Quick Options");
            BlockedItemViewHolder vh = (BlockedItemViewHolder) holder;
            vh.bindBlocked();
        } else if (holder instanceof QuickOptionsViewHolder) {
            Logger.log("Bind Quick Options");
            QuickOptionsViewHolder vh = (QuickOptionsViewHolder) holder;
            vh.bindCounts();
        } else if (holder instanceof PermissionViewHolder) {
            Logger.log("Bind Permission");
            PermissionViewHolder vh = (PermissionViewHolder) holder;
            // Each permission row's visibility follows the flags cached by the last
            // buildDashboardItems call, not the live system state.
            if(batteryOptimisationMissing) {
                vh.batteryButton.setVisibility(View.VISIBLE);
                vh.batteryText.setVisibility(View.VISIBLE);
            } else {
                vh.batteryButton.setVisibility(View.GONE);
                vh.batteryText.setVisibility(View.GONE);
            }

            if(overlayMissing || accessibilityMissing) {
                vh.accessButton.setVisibility(View.VISIBLE);
                vh.accessibilityText.setVisibility(View.VISIBLE);
                // One button serves both checks. The overlay flag selects the "enable" label, and
                // when only the accessibility flag is set it shows the alternate label.
                if(overlayMissing) {
                    vh.accessButton.setText(R.string.enable);
                } else {
                    vh.accessButton.setText(R.string.dis_enable);
                }
            } else {
                vh.accessButton.setVisibility(View.GONE);
                vh.accessibilityText.setVisibility(View.GONE);
            }
            if(usageAccessMissing) {
                vh.overlayText.setVisibility(View.VISIBLE);
                vh.overlayButtonText.setVisibility(View.VISIBLE);
            } else {
                vh.overlayText.setVisibility(View.GONE);
                vh.overlayButtonText.setVisibility(View.GONE);
            }

            // The card cannot be closed while any of these is missing, because
            // buildDashboardItems would add it again regardless of the closed flag.
            if(overlayMissing || accessibilityMissing || usageAccessMissing) {
                vh.closeButton.setVisibility(View.GONE);
            } else {
                vh.closeButton.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof HeaderViewHolder) {
            Logger.log("Bind Header");
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // The same holder type serves both sections. The isHeader flag decides the title, and
            // whether the toggle icon is shown at all.
            if (items.get(position).isHeader) {
                vh.titleView.setText(R.string.profiles);
                vh.actionView.setVisibility(View.GONE);
            } else {
                vh.titleView.setText(R.string.quick_actions);
                vh.actionView.setVisibility(View.VISIBLE);
                // The icon reflects the current expanded preference, which is the same flag
                // buildDashboardItems reads to choose between row types 7 and 6.
                if (prefs.getBoolean("QUICK_OPTIONS_EXPENDED", true)) {
                    vh.actionView.setBackgroundResource(R.drawable.ic_server);
                } else {
                    vh.actionView.setBackgroundResource(R.drawable.ic_grid);
                }
            }
        }
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onRowClick(int position) {
        // This guards against clicks that arrive while the row is being removed or has not been
        // laid out yet.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Only profile rows react to a plain row click. They open details for the profile that the
        // row's profileIndex points to.
        if(getItemViewType(position) == 5) {
            AppUsageAdapter.AppActionListener listener = listenerRef.get();
            if (listener != null) {
                listener.showAppDetails(profiles.get(items.get(position).profileIndex), -1, null, null, null);
            }
        }
    }

    @Override
    void disableProfile(AppProfile dapp) {
        // Requests are ignored while the base class's selection or checked state is active.
        if (isSelectable || isChecked) {
            return;
        }
        AppUsageAdapter.AppActionListener listener = listenerRef.get();
        if (listener != null && dapp != null) {
            listener.onAppSelected(dapp);
        }
    }

    @Override
    protected void duplicateProfile(AppProfile dapp) {
        DashboardAdapter2.DashboardListener listener = this.listener.get();
        if (listener != null) {
            listener.duplicateProfile(dapp);
        }
    }

    @Override
    void enableProfile(AppProfile dapp) {
        if (dapp != null) {
            // The cast assumes every profile passed here is an AppSettings. Enabling goes through
            // the store by profile name and runs asynchronously.
            AppSettings profile = (AppSettings) dapp;
            BlockConfigStore.getInstance(context).enableProfileAsync(profile.profileName);
        }
    }

    /**
     * No action for this adapter.
     *
     * @param position adapter position of the row
     */
    @Override
    public void onRowLongClick(int position) {

    }


    /**
     * Retrieve the profile at the given adapter position.
     *
     * @param position adapter position of the desired profile
     * @return the {@link AppProfile} instance, or null if the row holds no profile
     */
    @Override
    public AppProfile getProfileAt(int position) {
        // A valid position alone is not enough: the row must carry a profile index, and that index
        // must be below profileCount. This returns null for fixed rows and for indexes left over
        // from a longer list.
        if (position != RecyclerView.NO_POSITION && items.get(position).profileIndex != -1 && profileCount > items.get(position).profileIndex) {
            return profiles.get(items.get(position).profileIndex);
        }
        return null;
    }

    @Override
    public void onPauseClick(int position) {
        if(position != RecyclerView.NO_POSITION) {
            // This is recorded before the async store call. The next setProfiles call then
            // refreshes only this row, even when the clicked row was not a profile row.
            pendingPosition = position;
            if(getItemViewType(position) == 5) {
                if (items.get(position).profileIndex != -1 && profileCount > items.get(position).profileIndex) {
                    AppSettings app = profiles.get(items.get(position).profileIndex);
                    if (app != null) {
                        BlockConfigStore.getInstance(context).enableProfileAsync(app.profileName);
                    }
                }
            }
        }
    }

    /**
     * Internal representation of an item displayed in the dashboard.
     */
    public static class DashboardItem {
        int type, itemId, order, profileIndex;
        boolean isHeader;

        public DashboardItem(int type, int itemId, int order) {
            this(type, itemId, order, -1, false);
        }

        public DashboardItem(int type, int itemId, int order, int profileIndex, boolean isHeader) {
            this.type = type;
            this.itemId = itemId;
            this.order = order;
            this.profileIndex = profileIndex;
            this.isHeader = isHeader;
        }
    }

    /**
     * A row with no bound data. Clicking anywhere on it asks the host to add a profile.
     */
    private class AddProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AddProfileViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            DashboardAdapter2.DashboardListener l = listener.get();
            if (l != null) {
                l.onAddProfileClicked();
            }
        }
    }

    /**
     * Holds the permission card's buttons and labels. Visibility is set in onBindViewHolder, and
     * clicks either dismiss the card or are passed to the PermissionListener.
     */
    private class PermissionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageButton closeButton;
        public Button batteryButton, accessButton;
        public TextView batteryText, overlayText, overlayButtonText, accessibilityText;
        PermissionViewHolder(View v) {
            super(v);
            closeButton = v.findViewById(R.id.close);
            closeButton.setOnClickListener(this);
            batteryButton = v.findViewById(R.id.battery_optimisation_button);
            batteryButton.setOnClickListener(this);
            batteryText = v.findViewById(R.id.battery_optimisation);

            overlayText = v.findViewById(R.id.overdraw_permission);
            accessButton = v.findViewById(R.id.access_button);
            accessButton.setOnClickListener(this);
            overlayButtonText = v.findViewById(R.id.overdraw_permission_button);
            overlayButtonText.setOnClickListener(this);
            accessibilityText = v.findViewById(R.id.accessibility_permission);

        }

        @Override
        public void onClick(View v) {
            // Closing needs no listener. It stores the crossed flag, rebuilds the list so the card
            // drops out when only battery optimisation was missing, and removes or rebinds row 0
            // to match.
            if(v.getId() == R.id.close) {
                prefs.setBoolean("DASHBOARD_PER_CROSSED", true);
                ArrayList<DashboardAdapter2.DashboardItem> list = buildDashboardItems();
                setItems(list);
                refreshPermissionCard();
                AnalyticsTracker.logEvent("PERMISSION_CROSSED");
                return;
            }
            // The remaining buttons all need the host, and clicks are dropped once the host has
            // gone.
            PermissionListener l = permissionListener.get();
            if (l == null) {
                return;
            }
            if(v.getId() == R.id.battery_optimisation_button) {
                l.onBatteryOptimisationClicked();
            }else if(v.getId() == R.id.access_button) {
                // The same button goes either to enabling the service or to the settings screen,
                // depending on the cached accessibility flag.
                if(accessibilityMissing) {
                    l.onAccessibilityClicked();
                } else {
                    l.onAccessibilitySettingsClicked();
                }
            }
            else if(v.getId() == R.id.overdraw_permission_button) {
                l.onOverlayClicked();
            }
        }
    }

    /**
     * Section header; for the quick options it also toggles between the two layouts.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MaterialTextView titleView;
        public ImageView actionView;

        public HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.header);
            actionView = v.findViewById(R.id.header_action);
            actionView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The stored flag is flipped first, so the rebuild that follows reads the new value
            // and gives the body row its other type.
            prefs.setBoolean("QUICK_OPTIONS_EXPENDED", !prefs.getBoolean("QUICK_OPTIONS_EXPENDED", true));
            items = buildDashboardItems();
            // Rebinds this header, which updates its icon, and the row below it. Because that
            // row's type changed from 7 to 6 or back, RecyclerView creates a holder of the other
            // kind for it.
            notifyItemRangeChanged(getAdapterPosition(), 2);
        }
    }

    /**
     * Shows the allowed-app icons. A click anywhere on the row opens the host's allowed-apps
     * screen.
     */
    public class AllowedAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView hintView;
        FlowLayout appsLayout;

        AllowedAppsViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            hintView = v.findViewById(R.id.hint);
            appsLayout = v.findViewById(R.id.apps);
        }

        @Override
        public void onClick(View v) {
            DashboardListener l = listener.get();
            if (l != null) {
                l.onAppsClicked();
            }
        }
    }

    private class LockHomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LockHomeViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            DashboardListener l = listener.get();
            if (l != null) {
                l.onLockHomeClicked();
            }
        }
    }

    /**
     * Generic lightweight card used to display blocked statistics.
     */
    private static class StatCard {
        MaterialTextView headingView;
        MaterialTextView descView;
        MaterialTextView subheadingView;
        View baseView;

        StatCard(View root) {
            baseView = root.findViewById(R.id.base_view);
            headingView = root.findViewById(R.id.heading);
            descView = root.findViewById(R.id.desc);
            subheadingView = root.findViewById(R.id.subheading);
        }
    }

    /**
     * The expanded quick-options grid, made of four cards: apps, sites, keywords and schedules.
     * Each card shows a count from blockedCounts and sends its click to the block-action listener.
     */
    private class QuickOptionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final WeakReference<BlockCountAdapter.BlockActionListener> blockedListenerRef;
        private final StatCard appsCard;
        private final StatCard sitesCard;
        private final StatCard keywordsCard;
        private final StatCard screenTimeCard;


        QuickOptionsViewHolder(View v, WeakReference<BlockCountAdapter.BlockActionListener> blockedListenerRef) {
            super(v);
            this.blockedListenerRef = blockedListenerRef;

            View appsRoot = v.findViewById(R.id.card_apps);
            appsRoot.setOnClickListener(this);
            appsCard = new StatCard(appsRoot);

            View sitesRoot = v.findViewById(R.id.card_sites);
            sitesRoot.setOnClickListener(this);
            sitesCard = new StatCard(sitesRoot);

            View keywordsRoot = v.findViewById(R.id.card_keywords);
            keywordsRoot.setOnClickListener(this);
            keywordsCard = new StatCard(keywordsRoot);

            View screenTimeRoot = v.findViewById(R.id.cards_screentime);
            screenTimeRoot.setOnClickListener(this);
            screenTimeCard = new StatCard(screenTimeRoot);
        }

        void bindCounts() {
            appsCard.headingView.setText(R.string.block_apps);
            appsCard.descView.setText(R.string.apps_blocked);
            // "%2d" pads numbers to a width of two, so 5 shows as " 5" while 12 shows unchanged.
            appsCard.subheadingView.setText(String.format("%2d", blockedCounts[0]));

            sitesCard.headingView.setText(R.string.block_sites);
            sitesCard.descView.setText(R.string.sites_blocked);
            sitesCard.subheadingView.setText(String.format("%2d", blockedCounts[1]));

            keywordsCard.headingView.setText(R.string.block_keywords);
            keywordsCard.descView.setText(R.string.keywords_blocked);
            keywordsCard.subheadingView.setText(String.format("%2d", blockedCounts[2]));

            screenTimeCard.headingView.setText(R.string.screen_time);
            screenTimeCard.descView.setText(R.string.active_schedule);
            screenTimeCard.subheadingView.setText(String.format("%2d", blockedCounts[3]));

            // Each card takes the colour pair at its own index, with apps at 0 through schedules
            // at 3. The fifth entries of the colour arrays are not read here.
            appsCard.baseView.setBackgroundColor(ContextCompat.getColor(context, quickOptionBackgrounds[0]));
            appsCard.subheadingView.setTextColor(ContextCompat.getColor(context, quickOptionTextColors[0]));

            sitesCard.baseView.setBackgroundColor(ContextCompat.getColor(context, quickOptionBackgrounds[1]));
            sitesCard.subheadingView.setTextColor(ContextCompat.getColor(context, quickOptionTextColors[1]));

            keywordsCard.baseView.setBackgroundColor(ContextCompat.getColor(context, quickOptionBackgrounds[2]));
            keywordsCard.subheadingView.setTextColor(ContextCompat.getColor(context, quickOptionTextColors[2]));

            screenTimeCard.baseView.setBackgroundColor(ContextCompat.getColor(context, quickOptionBackgrounds[3]));
            screenTimeCard.subheadingView.setTextColor(ContextCompat.getColor(context, quickOptionTextColors[3]));
        }

        @Override
        public void onClick(View v) {
            final BlockCountAdapter.BlockActionListener l = blockedListenerRef.get();
            if (l == null) return;

            // Cards are told apart by the view id of the card root, each of which registered this
            // holder as its click listener.
            switch (v.getId()) {
                case R.id.card_apps:
                    l.onAppsClicked();
                    break;
                case R.id.card_sites:
                    l.onSitesClicked();
                    break;
                case R.id.card_keywords:
                    l.onKeywordsClicked();
                    break;
                case R.id.cards_screentime:
                    l.onScheduleClicked();
                    break;
            }
        }
    }

    /**
     * ViewHolder displaying blocked item counts in a horizontal row.
     */
    private class BlockedItemViewHolder extends RecyclerView.ViewHolder {
        private final BlockCountAdapter blockedAdapter;

        BlockedItemViewHolder(View v, WeakReference<BlockCountAdapter.BlockActionListener> blockedListenerRef) {
            super(v);
            RecyclerView rv = v.findViewById(R.id.blocked_item_rv);
            blockedAdapter = new BlockCountAdapter(context, blockedListenerRef);
            LinearLayoutManager llm = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false);
            SnapHelper snapHelper = new CenterSnapHelper();
            rv.setLayoutManager(llm);
            rv.setHasFixedSize(true);
            snapHelper.attachToRecyclerView(rv);
            rv.setAdapter(blockedAdapter);
        }

        void bindBlocked() {
            // Passes the adapter's current counts array on every bind, so a new array from
            // setBlockedCounts reaches the inner adapter once this row rebinds.
            blockedAdapter.setCounts(blockedCounts);
        }
    }

    /**
     * ViewHolder showing the greeting and the horizontal stats options row.
     */
    private class StatsViewHolder extends RecyclerView.ViewHolder {
        TextView saluteView;
        private final StatsAdapter optionsAdapter;

        /**
         * The inner options list is set up once per holder with a horizontal layout and centre
         * snapping. Later binds only swap its cursor.
         */
        StatsViewHolder(View v) {
            super(v);
            saluteView = v.findViewById(R.id.salution);
            androidx.recyclerview.widget.RecyclerView optionsRv = v.findViewById(R.id.options_rv);
            LinearLayoutManager llm = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false);
            SnapHelper snapHelper = new CenterSnapHelper();
            optionsRv.setLayoutManager(llm);
            optionsRv.setHasFixedSize(true);
            snapHelper.attachToRecyclerView(optionsRv);
            optionsAdapter = new StatsAdapter(appsListener,context);
            optionsRv.setAdapter(optionsAdapter);
        }

        public void bindCursor(android.database.Cursor cursor) {
            // Called on every bind with the adapter's current cursor, which may be null before
            // setStatsCursor is first called.
            optionsAdapter.setCursor(cursor);
        }
    }

    /**
     * Callbacks from the dashboard rows.
     */
    public interface DashboardListener {
        void onAppsClicked();

        void onLockHomeClicked();

        void onAddProfileClicked();

        void duplicateProfile(AppProfile profile);
    }

    /**
     * Callbacks from the permission card buttons. They are reached only while the host reference
     * is alive. The accessibility button calls onAccessibilityClicked when the service is not
     * running and onAccessibilitySettingsClicked otherwise.
     */
    public interface PermissionListener {
        void onBatteryOptimisationClicked();
        void onAccessibilityClicked();
        void onOverlayClicked();
        void onAccessibilitySettingsClicked();
    }
}
