/*
 * Binds a cursor of apps and websites, with their usage figures, into a RecyclerView whose first
 * two rows are fixed: a search header with an apps/sites selector at position 0, and a switch for
 * newly installed apps at position 1. Cursor rows start at position 2, so every cursor lookup
 * subtracts 2. One extra row may follow them: either an offer to add the typed query as a website,
 * or a row of type 0 or 1 that the base adapter creates and binds. setCursor stores the query,
 * mode and cursor and decides whether the offer row appears; the bind methods then read those
 * fields. Clicks leave through weakly held listeners, so they are dropped once a listener has been
 * collected.
 */
package app.blocklist2;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.kidzoye.parentalcontrol.R;

import app.ui.BaseCursorAdapter;
import app.holder.ExcludedAppViewHolder;
import app.icon.AppIconUrl;
import app.icon.FaviconUrl;
import com.squareup.picasso.Picasso;
import app.applock.RuleRepository;
import app.dashboard.AppUsageAdapter;
import app.dashboard.ProfileViewHolder;
import app.restriction.AppSettings;
import app.util.ClientProvider;
import app.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Adapter for the recycler view that lists apps and websites.<br>
 * It displays each item with its usage and a toggle button that allows
 * the user to select items from the list. On top of the list is
 * {@link SearchHeaderHolder} with an
 * {@link EditText} for searching/adding items, followed by a switch
 * for newly installed apps.
 */
public class AppListAdapter extends BaseCursorAdapter implements ProfileViewHolder.ItemClickListener {

    protected final Context context;
    private final WeakReference<AppListAdapter.ActionListener> actionListener;
    private final WeakReference<AppListAdapter.ToggleListener> toggleListenerRef;
    private final Picasso imageLoader;
    private final AppUsageAdapter.SearchListener searchCallback;
    /**
     * Mode last passed to setCursor and shown by the header: 0 labels the list as apps, any other
     * value as sites.
     */
    private int filterMode = 0;
    /**
     * Set only by setCursor; when true, an AddWebsiteHolder row is placed right after the last
     * cursor row.
     */
    private boolean showSearchRow = false;
    /**
     * Query from the latest setCursor call; the add-website row displays it.
     */
    private String searchQuery;
    /**
     * Read when binding selection switches and the newly-installed switch; SwitchHolder writes the
     * accepted switch state back into it. Binding code tolerates null.
     */
    private AppSettings settings;

    /**
     * Initializes the adapter
     *
     * @param context        context
     * @param actionListener Listener for item selection
     */
    public AppListAdapter(Context context, WeakReference<AppListAdapter.ActionListener> actionListener,
                   AppSettings settings, WeakReference<ToggleListener> toggleListenerRef,
                   AppUsageAdapter.SearchListener searchCallback) {
        this.context = context;
        this.actionListener = actionListener;
        imageLoader = ClientProvider.getClient(context);
        this.settings = settings;
        this.toggleListenerRef = toggleListenerRef;
        this.searchCallback = searchCallback;
    }

    /**
     * Expects the cursor to be on this row already. The title's tag remembers which package the
     * recycled holder last showed, so text, icon and usage are refilled only when the package
     * differs. The switch is refreshed every time, because onItemClick rebinds the same row after
     * a selection changes.
     */
    private void bindAppRow(ExcludedAppViewHolder holder, String packageName) {
        String oldPackageName = (String) holder.title.getTag();
        if (oldPackageName == null || !oldPackageName.equals(packageName)) {

            // type 1 is a website, anything else an app
            int type = cursor.getInt(getColumnIndex("type"));
            holder.title.setTag(packageName);
            holder.title.setText(type == 1 ? packageName :
                    cursor.getString(getColumnIndex("app_name")));

            // Cancels any earlier request for this recycled ImageView before a new icon for a
            // different package is requested.
            imageLoader.cancelRequest(holder.icon);
            if (type == 1) {
                // Websites get their icon from a favicon service keyed by the domain; apps use the
                // package icon URL.
                imageLoader.load("https://www.google.com/s2/favicons?sz=64&domain=" + packageName).into(holder.icon);
            } else {
                imageLoader.load(AppIconUrl.forPackage(packageName)).into(holder.icon);
            }


            // The column name is spelled as the cursor provides it, so it must not be corrected
            // here alone.
            Long timeInForeground = cursor.getLong(getColumnIndex("time_in_forground"));
            int totalLaunches = cursor.getInt(getColumnIndex("total_launches"));
            String timeSpent = context.getString(R.string.spent_,
                    formatDurationShort(timeInForeground));
            String launches = type == 1 ?
                    context.getString(R.string.visits, totalLaunches) :
                    context.getString(R.string.launches, totalLaunches);

            // Example: a spent string, then "  |  ", then the launches text, or the visits text
            // for a website.
            holder.usageText.setText(timeSpent + "  |  " + launches);
        }

        // Checked only when the package is a key in settings.packageTypes; a null settings object
        // or map shows the switch unchecked.
        holder.selectSwitch.setChecked(settings != null && settings.packageTypes != null && settings.packageTypes.containsKey(packageName));
    }

    @Override
    public int getItemCount() {
        // Two fixed rows, plus the cursor rows, plus one trailing row when the offer or either
        // empty flag is set. Example: 3 results with no flags gives 5; with the offer it gives 6.
        int count = getCursorCount();
        if (showSearchRow || listEmpty || searchEmpty) count += 1;
        count += 2;
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Cursor rows return their _id; every other row returns its negated view type, for example
        // -4 for the header.
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            cursor.moveToPosition(position - 2);
            return cursor.getInt(getColumnIndex("_id"));
        }
        return -viewType;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order. Positions 0 and 1 are always fixed rows, and the offer is
        // tested before the empty flags. After the offer, every remaining position is 1 when
        // searchEmpty, 0 when listEmpty, and otherwise 2.
        if (position == 0) return 4;
        if (position == 1) return 5;
        // With an empty result in sites mode, the cursor count is 0. Position 2 is then the offer,
        // and getItemCount adds only one row, so the offer takes the place of the no-results row.
        if (showSearchRow && position == getCursorCount() + 2) return 3;
        if (searchEmpty) return 1;
        if (listEmpty) return 0;
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ExcludedAppViewHolder) {
            ExcludedAppViewHolder holder = (ExcludedAppViewHolder) viewHolder;
            // If the cursor cannot reach position - 2, the holder keeps whatever it showed before.
            if (cursor.moveToPosition(position - 2)) {
                bindAppRow(holder, cursor.getString(getColumnIndex("package_name")));
            }
        } else if (viewHolder instanceof SearchHeaderHolder) {
            ((SearchHeaderHolder) viewHolder).updateMode(filterMode);
        } else if (viewHolder instanceof SwitchHolder) {
            SwitchHolder holder = (SwitchHolder) viewHolder;
            // The listener is detached so that restoring the saved value does not fire
            // onCheckedChanged and call the toggle listener; it is attached again afterwards.
            holder.switchView.setOnCheckedChangeListener(null);
            if (settings != null) {
                holder.switchView.setChecked(settings.addNewlyInstalledApps);
            }
            holder.switchView.setOnCheckedChangeListener(holder);
        } else if (viewHolder instanceof AddWebsiteHolder) {
            ((AddWebsiteHolder) viewHolder).bindWebsite(searchQuery, imageLoader);
        } else {
            // Rows of type 0 and 1 are bound by the base adapter.
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            Logger.log("Bind onCreateViewHolder");
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.usage_stat_item, parent, false);
            // Passing this adapter as the click listener routes item clicks to onItemClick with
            // the adapter position.
            return new ExcludedAppViewHolder(v, this);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_website_item, parent, false);
            return new AddWebsiteHolder(v, actionListener, context);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_header_with_search, parent, false);
            return new SearchHeaderHolder(v, actionListener, context, searchCallback);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_item_switch, parent, false);
            return new SwitchHolder(v);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Position 2 maps to cursor row 0. After the listener is told the package and its type,
        // the row is rebound so bindAppRow redraws its switch from settings.
        if (cursor.moveToPosition(pos - 2)) {
            String packageName = cursor.getString(getColumnIndex("package_name"));
            int type = cursor.getInt(getColumnIndex("type"));

            AppListAdapter.ActionListener listener = actionListener.get();
            if (listener != null) {
                listener.onPackageAction(packageName, type);
            }

            //change selected status
            notifyItemChanged(pos);
        }
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.no_app_found;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Stores the new results and decides whether to offer adding the typed query as a website.
     * This only applies in website mode (type 1) with a non-empty query: the offer is shown when
     * there are no results, or when there are fewer than 5 results and none of them is already a
     * website. In any other case the offer is hidden, so an emptied search or the apps mode never
     * keeps offering an earlier (or empty) query.
     */
    public void setCursor(Cursor cursor, String query, int type) {
        searchQuery = query;
        this.cursor = cursor;
        filterMode = type;
        // searchEmpty must be computed before the branches below, because they test it.
        searchEmpty = getCursorCount() == 0;
        if (type == 1 && !TextUtils.isEmpty(query) && searchEmpty) {
            showSearchRow = true;
        } else if (!searchEmpty && type == 1 && cursor != null && cursor.getCount() < 5) {
            if (!TextUtils.isEmpty(query)) {
                // offer to add the typed site unless a website is already among the results
                showSearchRow = true;
                // moveToNext scans forward from the cursor's current position. Because the scan
                // moves the cursor, later binds reposition it with moveToPosition. Example: query
                // "news" with 3 results, all of type 0, keeps the offer; if one result has type 1,
                // the offer is hidden.
                while (cursor.moveToNext()) {
                    if (cursor.getInt(getColumnIndex("type")) == 1) {
                        showSearchRow = false;
                        break;
                    }
                }
            } else {
                showSearchRow = false;
            }
        } else {
            showSearchRow = false;
        }
        // A full refresh is needed because both the item count and the trailing row's type may
        // have changed.
        notifyDataSetChanged();
    }

    /**
     * onPackageAction receives a name and its type; the add-website row always sends type 1.
     * onModeChanged receives 0 for the apps menu item and 1 for any other item.
     */
    public interface ActionListener {
        void onPackageAction(String item, int type);

        void onModeChanged(int filterBy);
    }

    public interface ToggleListener {
        /**
         * Returning true makes the switch fall back to unchecked instead of storing the new state.
         */
        boolean onAutoAddToggled(boolean state);
    }

    public static class AddWebsiteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView title;
        protected MaterialButton selectButton;
        private final WeakReference<ActionListener> actionListenerRef;
        private final Context context;

        /**
         * initializes the views
         *
         * @param itemView item view
         */
        public AddWebsiteHolder(View itemView, WeakReference<ActionListener> actionListener, Context context) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            selectButton = itemView.findViewById(R.id.selected);
            actionListenerRef = actionListener;
            this.context = context;
            selectButton.setOnClickListener(this);
        }

        /**
         * A null site leaves the previous text and icon in place.
         */
        public void bindWebsite(String site, Picasso imageLoader) {
            if (site != null) {
                title.setText(site);
                imageLoader.load(FaviconUrl.forSite(site)).into(icon);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the displayed title, so exactly the site shown in the row is stored in
            // RuleRepository before the listener hears of it.
            String site = title.getText().toString();

            RuleRepository appsManager = RuleRepository.getInstance(context);
            appsManager.addWebsite(site);

            ActionListener listener = this.actionListenerRef.get();
            if (listener != null) {
                listener.onPackageAction(site, 1);
            }
        }
    }

    public static class SearchHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher {

        /**
         * Sends the full text to searchCallback after every edit, and opens the mode menu from the
         * selector.
         */
        public WeakReference<ActionListener> actionListenerRef;
        private final AppUsageAdapter.SearchListener searchCallback;
        private final Context context;
        public EditText searchField;
        public TextView selectorView;

        public SearchHeaderHolder(View itemView, WeakReference<AppListAdapter.ActionListener> actionListener, Context context, AppUsageAdapter.SearchListener searchCallback) {
            super(itemView);
            this.context = context;
            actionListenerRef = actionListener;
            this.searchCallback = searchCallback;

            selectorView = itemView.findViewById(R.id.selector);
            selectorView.setOnClickListener(this);

            searchField = itemView.findViewById(R.id.search_site);
            // The watcher is registered only when the layout contains the search field.
            if (searchField != null) {
                searchField.addTextChangedListener(this);
            }
        }

        /**
         * Returns true so the menu click counts as handled, even when the listener is gone.
         */
        private boolean onMenuItem(MenuItem item) {
            ActionListener listener = actionListenerRef.get();
            if (listener != null) {
                if (item.getItemId() == R.id.action_apps) {
                    listener.onModeChanged(0);
                } else {
                    listener.onModeChanged(1);
                }
            }
            return true;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including text set from code, and passes the whole current
            // text.
            searchCallback.onSearchChanged(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void updateMode(int filterMode) {
            // Mode 1 gets the add-website hint. The selector shows the apps label only for mode 0.
            if (filterMode == 1) {
                searchField.setHint(R.string.search_add_website);
            } else {
                searchField.setHint(R.string.search);
            }

            selectorView.setText(filterMode == 0 ? R.string.apps : R.string.sites);
        }

        @Override
        public void onClick(View v) {
            // A new menu is inflated on every click and anchored to the selector view.
            PopupMenu menu = new PopupMenu(context, v);
            menu.getMenuInflater().inflate(R.menu.menu_apps_selector, menu.getMenu());

            menu.setOnMenuItemClickListener(this::onMenuItem);

            menu.show();
        }
    }

    /**
     * Not static, because it needs the adapter's toggleListenerRef, settings and
     * notifyItemChanged.
     */
    public class SwitchHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        SwitchCompat switchView;

        SwitchHolder(View itemView) {
            super(itemView);
            switchView = itemView.findViewById(R.id.add_newly_installed);
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // With no listener, neither settings nor the row are changed.
            ToggleListener listener = toggleListenerRef.get();
            if (listener != null) {
                boolean restore = listener.onAutoAddToggled(isChecked);

                if (restore) {
                    //restore State Here
                    switchView.setOnCheckedChangeListener(null);
                    switchView.setChecked(false);
                    switchView.setOnCheckedChangeListener(this);
                } else {
                    // Stores the accepted state in the shared settings; onBindViewHolder reads it
                    // back when position 1 is rebound.
                    settings.addNewlyInstalledApps = isChecked;
                }

                //change selected status
                notifyItemChanged(1);
            }

        }
    }
}
