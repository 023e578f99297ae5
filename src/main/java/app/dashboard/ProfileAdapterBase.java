/*
 * Abstract base for adapters whose rows show an app profile. The constructor caches labels, the
 * time format, the image loader, dimensions and two popup menus. bindProfileDetails fills an
 * AppViewHolder from a profile. onExcludeClick, the row listener callback, opens a popup anchored
 * to the tapped view and hands the chosen entry to the subclass's enable, disable or duplicate
 * hook. Subclasses supply the profile for a position and carry out those actions, so the base
 * class never changes profile data itself.
 */
package app.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import androidx.core.content.ContextCompat;

import com.kidzoye.parentalcontrol.R;

import app.ui.BaseCursorAdapter;
import com.squareup.picasso.Picasso;
import app.popup.OptionItem;
import app.popup.PopupMenuAdapter;
import app.restriction.AppProfile;
import app.util.AnalyticsTracker;
import app.util.ClientProvider;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;

abstract class ProfileAdapterBase extends BaseCursorAdapter implements AppViewHolder.RowListener {

    /**
     * Held weakly, so the adapter does not keep the listener alive; a cleared reference must be
     * checked for null before use.
     */
    final WeakReference<AppUsageAdapter.AppActionListener> listenerRef;
    final Picasso imageLoader;
    final int profileIconPadding;
    protected final Context context;
    protected final String launchesLabel;
    protected final String dailyLabel;
    protected final String hourlyLabel;
    protected final String waitLabel;
    protected final String toLabel;
    boolean isSelectable;
    boolean isChecked;
    protected PreferenceStore prefs;
    DateFormat timeFormat;
    int logoSize;
    private final int popupWidth;
    /**
     * One menu is shown while the profile is enabled and the other while it is not. Both are built
     * once and reused by every popup.
     */
    private final PopupMenuAdapter pauseMenu;
    private final PopupMenuAdapter activateMenu;

    ProfileAdapterBase(Context context, WeakReference<AppUsageAdapter.AppActionListener> ref) {

        this.listenerRef = ref;
        this.context = context;
        prefs = PreferenceStore.getInstance(context);
        launchesLabel = context.getString(R.string.launches);
        dailyLabel = context.getString(R.string.daily);
        hourlyLabel = context.getString(R.string.hourly);
        waitLabel = context.getString(R.string.wait_x_for_y);
        timeFormat = ResetTimeFormatter.getInstance(context).getTimeFormat();
        toLabel = context.getString(R.string.to);
        imageLoader = ClientProvider.getClient(context);
        profileIconPadding = (int) (context.getResources().getDimension(R.dimen.profile_icon_padding));
        logoSize = (int) (context.getResources().getDimension(R.dimen.logo_size));
        popupWidth = (int) (context.getResources().getDimension(R.dimen.popup_width));

        // Capacity 2 leaves room for the duplicate entry that DashboardAdapter2 appends below.
        ArrayList<OptionItem> pauseOptions = new ArrayList<>(2);
        pauseOptions.add(new OptionItem(R.string.pause));
        pauseMenu = new PopupMenuAdapter(pauseOptions, R.layout.pop_item);

        ArrayList<OptionItem> activateOptions = new ArrayList<>(2);
        activateOptions.add(new OptionItem(R.string.activate));
        activateMenu = new PopupMenuAdapter(activateOptions, R.layout.pop_item);

        // Only DashboardAdapter2 gets the duplicate entry. The same item object becomes the second
        // entry of both lists, which is why position 1 in onPopupItemSelected always means
        // duplicate.
        if (this instanceof DashboardAdapter2) {
            OptionItem duplicateItem = new OptionItem(R.string.duplicate);
            pauseOptions.add(duplicateItem);
            activateOptions.add(duplicateItem);

        }
    }

    abstract AppProfile getProfileAt(int position);

    abstract void disableProfile(AppProfile profile);

    abstract void enableProfile(AppProfile profile);

    protected abstract void duplicateProfile(AppProfile profile);

    /**
     * Bind profile details to a ViewHolder and return whether the profile is active.
     *
     * @param vh     the ViewHolder associated with the row
     * @param profile the profile to bind, may be null
     * @return true if profile is enabled, false otherwise
     */
    boolean bindProfileDetails(AppViewHolder vh, AppProfile profile) {
        // True only for a non-null profile whose profiles list has at least one entry. A null or
        // empty list hides the days row and suppresses the inactive label further down.
        final boolean hasFocusProfiles =
                profile != null && profile.profiles != null
                        && profile.profiles.size() > 0;

        if (hasFocusProfiles) {
            vh.daysContainer.setVisibility(View.VISIBLE);
            vh.daysLabel.setVisibility(View.VISIBLE);
        } else {
            vh.daysContainer.setVisibility(View.GONE);
            vh.daysLabel.setVisibility(View.GONE);
        }

        // A null profile counts as disabled, so the method returns false for it and hides every
        // optional text.
        final boolean enabled = profile != null && profile.isEnabled();

        // Daily
        if (profile != null && profile.hasDaily) {
            // Each text below is set to either VISIBLE or GONE on every bind, so a recycled holder
            // never keeps a line from the row it showed before. For example, a profile with only
            // hasDaily set ends with the daily text visible and the other six texts gone.
            vh.dailyText.setVisibility(View.VISIBLE);
            vh.dailyText.setText(profile.getDailyText());

        } else {
            vh.dailyText.setVisibility(View.GONE);
        }

        // Hourly
        if (profile != null && profile.hasHourly) {
            vh.hourlyText.setVisibility(View.VISIBLE);
            vh.hourlyText.setText(profile.getHourlyText());

        } else {
            vh.hourlyText.setVisibility(View.GONE);
        }

        // Launches
        if (profile != null && profile.hasLaunches) {
            vh.launchesText.setVisibility(View.VISIBLE);
            vh.launchesText.setText(profile.getLaunchesText());

        } else {
            vh.launchesText.setVisibility(View.GONE);
        }

        // Wait text
        if (profile != null && profile.hasWaitText) {
            vh.waitForText.setVisibility(View.VISIBLE);
            vh.waitForText.setText(profile.waitText);

        } else {
            vh.waitForText.setVisibility(View.GONE);
        }

        // Start text
        if (profile != null && profile.hasStartText) {
            vh.intervalsText.setVisibility(View.VISIBLE);
            vh.intervalsText.setText(profile.getStartText());
        } else {
            vh.intervalsText.setVisibility(View.GONE);
        }

        // End text
        if (profile != null && profile.hasEndText) {
            vh.keepAwayText.setVisibility(View.VISIBLE);
            vh.keepAwayText.setText(profile.getEndText());
        } else {
            vh.keepAwayText.setVisibility(View.GONE);
        }

        if (profile != null && profile.hasMinutesText) {
            vh.minutesText.setVisibility(View.VISIBLE);
            vh.minutesText.setText(profile.getMinutesText());
        } else {
            vh.minutesText.setVisibility(View.GONE);
        }

        if (profile != null && profile.hasLimitText) {
            vh.limitText.setVisibility(View.VISIBLE);
            vh.limitText.setText(profile.getLimitText());
        } else {
            vh.limitText.setVisibility(View.GONE);
        }

        // Inactive label
        if (hasFocusProfiles && !enabled) {
            // Shown only when both conditions hold: a profile with focus profiles that is disabled
            // shows it, while a disabled profile with none does not.
            vh.inactiveText.setVisibility(View.VISIBLE);
        } else {
            vh.inactiveText.setVisibility(View.GONE);
        }

        return enabled;
    }

    @Override
    public void onExcludeClick(View view, final int position) {

        // A new popup is built for each tap; only the two menu adapters are shared between taps.
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context,
                R.drawable.background_popup));
        popupWindow.setWidth(popupWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Modal, so touches outside the popup dismiss it instead of reaching the list underneath.
        popupWindow.setModal(true);
        final AppProfile profile = getProfileAt(position);
        // The state is read once, when the popup opens, and the lambda below captures it. The
        // chosen action therefore matches the menu that was shown, even if the profile changes
        // while the popup is open.
        final boolean enabled = profile != null && profile.isEnabled();

        if (enabled) {
            popupWindow.setAdapter(pauseMenu);
        } else {
            popupWindow.setAdapter(activateMenu);
        }

        popupWindow.setOnItemClickListener(
                (parent, view1, itemPosition, id) -> onPopupItemSelected(popupWindow, enabled, profile, parent, view1, itemPosition, id));

        popupWindow.setAnchorView(view);
        popupWindow.show();
    }

    private void onPopupItemSelected(ListPopupWindow popupWindow, boolean enabled, AppProfile profile, AdapterView<?> parent, View view,
                                     int i, long l) {
        // Item 0 toggles the state; item 1 is the second entry, present only in DashboardAdapter2
        // menus, whose duplicateProfile hands the profile to its host to save as a copy.
        switch (i) {
            case 0:
                // The popup is dismissed before the subclass hook runs, so the hook works with the
                // popup already closed.
                popupWindow.dismiss();
                if (enabled) {
                    disableProfile(profile);
                    // The two event names tell the disable path from the enable path in analytics.
                    AnalyticsTracker.logEvent("PROFILE_DISABLE");

                } else {
                    enableProfile(profile);
                    AnalyticsTracker.logEvent("PROFILE_ENABLE");

                }
                break;
            case 1:
                popupWindow.dismiss();
                // Position 1 only exists in DashboardAdapter2 menus, so this case is never reached
                // from other subclasses.
                duplicateProfile(profile);

                break;

        }
    }
}
