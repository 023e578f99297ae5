/*
 * Feeds a RecyclerView with usage rows read from a cursor, below a fixed search-and-sort header at
 * position 0, and lets the user open, pin, unpin or remove entries. Each content position maps to
 * cursor row position minus one, and rows are bound from cursor columns plus an optional
 * package-to-profile map supplied through setPinnedApps. A long press starts an ActionMode whose
 * selection lives in selectedPackages until the mode ends; its action items then act on the
 * selected packages through RuleRepository. Clicks and pause taps outside selection mode record
 * pendingPosition, so the next setPinnedApps refreshes just that row. Search text goes out through
 * SearchListener, and a new cursor with its query comes back through swapCursor(Cursor, String).
 */
package app.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.BlockConfigStore;
import app.applock.RuleRepository;
import app.icon.AppIconUrl;
import app.icon.FaviconUrl;
import app.ui.BaseCursorAdapter;
import app.util.Logger;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;
import com.draterel.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.restriction.AppProfile;

public class AppUsageAdapter extends ProfileAdapterBase {
    /**
     * Handed to the SearchHolder at creation; the holder reads it on every text change.
     */
    private final WeakReference<SearchListener> searchListenerRef;
    /**
     * Handed to the header holders, which call get() only when the sort selector is clicked.
     */
    private final WeakReference<SortListener> sortListenerRef;
    protected final Context context;
    /**
     * Mode 1 enables the delete action, the add row for an unmatched search query, and its own
     * hint, sort and empty-state strings.
     */
    private final int viewMode;
    /**
     * Needed to start the selection ActionMode; a long press does nothing once the activity has
     * been collected.
     */
    private final WeakReference<BaseActivity> activityRef;
    /**
     * Always 1: the header takes position 0, so adapter position p shows cursor row p - 1, for
     * example position 3 shows row 2.
     */
    private final int headerOffset;
    /**
     * Chooses the header's sort label in SearchHolder.bindHeader; changed through setSortOrder.
     */
    private int sortOrder;
    /**
     * Query that came with the last cursor; it decides whether the empty row becomes the
     * add-website row and supplies that row's title.
     */
    private String searchQuery;
    /**
     * Adapter position of the last row clicked or paused outside selection mode, or -1 for none;
     * setPinnedApps redraws only this row and then clears it.
     */
    private int pendingPosition = -1;
    /**
     * Set to 1 after a website is added from AddSiteHolder; the next bind of the search header
     * clears its input and sets this back to -1.
     */
    private int textResetPending = -1;
    /**
     * True from a long press until the ActionMode ends; rows then show checkboxes instead of the
     * enabled button, and clicks toggle selection.
     */
    private boolean selectionMode;
    /**
     * Selected package names, each mapped to its pinned column value at the moment it was
     * selected; the save action inverts that value.
     */
    private HashMap<String, Integer> selectedPackages;

    /**
     * Package name to profile, null until setPinnedApps is first called; rows without an entry
     * bind with a null profile.
     */
    private HashMap<String, AppProfile> appProfiles;
    /**
     * Drives the selection ActionMode started by onRowLongClick; however the mode ends, its end
     * clears the selection.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs when the mode finishes, including after an action item, so the selection state
            // resets here and every row redraws without checkboxes.
            selectionMode = false;
            selectedPackages = null;
            notifyDataSetChanged();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The delete item exists only in mode 1, while the save item is added in every mode;
            // returning true lets the mode start.
            if (viewMode == 1) {
                menu.add(0, R.id.action_select_deselect, 0, R.string.delete)
                        .setIcon(R.drawable.v2_ic_trash);
            }

            menu.add(0, R.id.action_apps, 0, R.string.save)
                    .setIcon(R.drawable.ic_icon_pin_white_24px);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is built once in onCreateActionMode, and false tells the framework nothing
            // was updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_select_deselect) {
                // Removal runs only when neither the isSelectable nor the isChecked flag is set;
                // otherwise the delete item just closes the mode.
                if (!isSelectable && !isChecked) {
                    if (selectedPackages != null) {
                        for (String pckg : selectedPackages.keySet()) {
                            RuleRepository.getInstance(context)
                                    .removePackage(pckg);
                        }
                    }
                }
            } else {
                // Pin toggle: a package stored with pinned 1 is set to 0 and any other stored
                // value to 1, so a pinned and an unpinned selection each flip.
                if (selectedPackages != null) {
                    for (String pckg : selectedPackages.keySet()) {
                        RuleRepository.getInstance(context)
                                .setPinnedAsync(pckg, selectedPackages.get(pckg) == 1 ? 0 : 1);
                    }
                }
            }

            // Finishing calls onDestroyActionMode, which drops selectedPackages only after the
            // loops above have used it.
            mode.finish();
            return true;
        }
    };

    /**
     * mode becomes viewMode and sortOrder seeds the header label; listenerRef is handed to the
     * superclass.
     */
    public AppUsageAdapter(Context context, int mode, WeakReference<AppActionListener> listenerRef,
                    WeakReference<BaseActivity> activityRef,
                    WeakReference<SortListener> sortListenerRef,
                    WeakReference<SearchListener> searchListenerRef, int sortOrder) {
        super(context, listenerRef);
        this.context = context;
        this.activityRef = activityRef;
        this.sortListenerRef = sortListenerRef;
        this.searchListenerRef = searchListenerRef;
        this.viewMode = mode;
        this.sortOrder = sortOrder;
        this.headerOffset = 1;
    }

    /**
     * Binds a content row from cursor row position - 1; if the move fails, the holder keeps its
     * old content. The title is the package name for type 1 rows and app_name otherwise.
     */
    private void bindAppRow(AppViewHolder holder, int position) {

        if (cursor.moveToPosition(position - headerOffset)) {
            String packageName = cursor.getString(getColumnIndex("package_name"));
            String holderPackage = (String) holder.titleView.getTag();

            final AppProfile profile = appProfiles != null ? appProfiles.get(packageName) : null;
            // The title tag caches the package already bound to this holder. Icon and title are
            // reloaded only when the recycled holder shows a different package, while the usage,
            // profile and selection state are rebound every time.
            int type = cursor.getInt(getColumnIndex("type"));
            if (holderPackage == null || !holderPackage.equals(packageName)) {
                loadAppIcon(holder, packageName, type);
                holder.titleView.setTag(packageName);
                holder.titleView
                        .setText(type == 1 ? packageName : cursor.getString(getColumnIndex("app_name")));
            }
            // Must follow the moveToPosition above, because bindUsageText reads whichever row the
            // cursor is on.
            bindUsageText(holder, type);
            // Its boolean result sets the enabled button's selected state outside selection mode.
            boolean enabled = bindProfileDetails(holder, profile);
            if (selectionMode) {
                holder.selectedBox.setVisibility(View.VISIBLE);
                holder.enabledButton.setVisibility(View.GONE);
                // While selectionMode is true, onRowLongClick or onRowClick has already created
                // selectedPackages, so the lookup always has a map.
                holder.selectedBox.setChecked(selectedPackages.containsKey(packageName));
            } else {
                holder.selectedBox.setVisibility(View.GONE);
                holder.enabledButton.setVisibility(View.VISIBLE);
                holder.enabledButton.setSelected(enabled);
            }
            holder.itemView.setOnLongClickListener(holder);
        }
    }

    /**
     * Cancelling first stops an icon still loading for the holder's previous package from landing
     * in the recycled view. Type 1 rows pass the package name as the domain to the favicon
     * service; other types use AppIconUrl.
     */
    private void loadAppIcon(AppViewHolder holder, String packageName, int type) {
        imageLoader.cancelRequest(holder.iconView);
        if (type == 1) {
            // Favicon URL
            String url = "https://www.google.com/s2/favicons?sz=64&domain=" + packageName;
            imageLoader.load(url).into(holder.iconView);
        } else {
            imageLoader.load(AppIconUrl.forPackage(packageName)).into(holder.iconView);
        }
    }

    /**
     * Reads the cursor's current row, so the caller must have moved it. The text is the spent time
     * in the short duration format, then "  |  ", then a visits count for type 1 or a launches
     * count otherwise; onRowClick builds the same pair with the long format.
     */
    private void bindUsageText(AppViewHolder holder, int type) {
        Long timeInForeground = cursor.getLong(getColumnIndex("time_in_forground"));
        int launches = cursor.getInt(getColumnIndex("total_launches"));
        String spent = context.getString(R.string.spent_, BaseCursorAdapter.formatDurationShort(timeInForeground));
        String count = type == 1 ?
                context.getString(R.string.visits, launches) :
                context.getString(R.string.launches, launches);
        ((TextView) holder.usageView).setText(spent + "  |  " + count);
    }

    /**
     * Example: after a click on row 4, pendingPosition is 4 and this reload redraws row 4 only;
     * with no pending row every row redraws.
     */
    public void setPinnedApps(HashMap<String, AppProfile> appProfiles) {
        this.appProfiles = appProfiles;
        if (pendingPosition != -1) {
            notifyItemChanged(pendingPosition);
            pendingPosition = -1;
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * The query is stored before the swap, so rows bound afterwards see it in getItemViewType and
     * in the add-website binding.
     */
    public void swapCursor(Cursor newCursor, String searchQuery) {
        this.searchQuery = searchQuery;
        swapCursor(newCursor);
    }

    @Override
    public int getItemCount() {
        // Mode 1 counts through the superclass getItemCount, other modes through getBaseItemCount;
        // the header adds one either way.
        int count = viewMode == 1 ? super.getItemCount() : super.getBaseItemCount();

        return count + headerOffset;
    }

    @Override
    public long getItemId(int position) {
        // Content rows (type 2) take the cursor's _id, and the others get their negated type, so
        // the header is -5 and the add-website row -3. A content row whose cursor move fails keeps
        // -2.
        int idType = getItemViewType(position);
        int id = -idType; // To ensure unique ids for all views
        if (idType == 2) {
            if (cursor.moveToPosition(position - headerOffset)) {
                id = cursor.getInt(getColumnIndex("_id"));
            }
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the search header, created as a SearchHolder.
        if (position == 0) {
            return 5;
        }
        // While a search query in mode 1 finds nothing, the row after the header (the empty row)
        // becomes the add-website row; an emptied search offers nothing to add.
        if (empty && viewMode == 1 && !TextUtils.isEmpty(searchQuery)) {
            return 3;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof AppViewHolder) {
            Logger.log("Bind Apps onBind");
            bindAppRow((AppViewHolder) viewHolder, position);
        } else if (viewHolder instanceof SearchHolder) {
            Logger.log("Bind AddSiteHolder onBind");
            SearchHolder searchHolder = (SearchHolder) viewHolder;
            // Clears the input with its watcher detached, so the empty text does not fire
            // afterTextChanged and send an empty search to SearchListener.
            if (textResetPending != -1) {
                textResetPending = -1;
                searchHolder.searchInput.removeTextChangedListener(searchHolder);
                searchHolder.searchInput.setText("");
                searchHolder.searchInput.addTextChangedListener(searchHolder);
            }
            // Hint and sort label are rebound on every bind, so setSortOrder only has to refresh
            // position 0.
            searchHolder.bindHeader(viewMode, sortOrder);
        } else if (viewHolder instanceof AddSiteHolder) {
            AddSiteHolder addSiteHolder = (AddSiteHolder) viewHolder;
            // With no query the row keeps whatever title and icon it showed before.
            if (searchQuery != null) {
                addSiteHolder.titleView.setText(searchQuery);
                imageLoader.load(FaviconUrl.forSite(searchQuery))
                        .into(addSiteHolder.iconView);
            }
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Type 4 yields a plain header, 5 the search header, 2 a usage row and 3 the add-website
        // row; any other type goes to the superclass.
        if (type == 4) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_header_with_sort, parent, false);
            return new HeaderHolder(root, sortListenerRef);
        }
        if (type == 5) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_to_add_site, parent, false);
            return new SearchHolder(root, searchListenerRef, sortListenerRef);
        } else if (type == 2) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.expendable_usage_stat_item, parent, false);
            return new AppViewHolder(root, this);
        } else if (type == 3) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_website_item, parent, false);
            return new AddSiteHolder(root);
        }

        return super.onCreateViewHolder(parent, type);
    }

    @Override
    public void onRowClick(final int position) {
        // NO_POSITION is the position given for a holder that is no longer attached to the adapter.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // In selection mode a click toggles the row's package in the selection, recording its
        // pinned value, and redraws only that row.
        if (selectionMode) {
            if (cursor.moveToPosition(position - headerOffset)) {
                // A click in selection mode leaves no pending row, so a later setPinnedApps
                // redraws all rows.
                pendingPosition = -1;
                String packageName = cursor.getString(getColumnIndex("package_name"));
                if (selectedPackages == null) {
                    selectedPackages = new HashMap<>();
                }
                if (selectedPackages.containsKey(packageName)) {
                    selectedPackages.remove(packageName);
                } else {
                    selectedPackages.put(packageName, (cursor.getInt(getColumnIndex("pinned"))));
                }
                notifyItemChanged(position);
            }
        } else {
            // Send click to listeners
            pendingPosition = position;
            // pendingPosition is set before these checks and stays set even when no details open.
            // Details open only once profiles are loaded, and a package without a profile gets a
            // new AppProfile carrying just its package name.
            AppActionListener listener = listenerRef.get();
            if (listener != null && appProfiles != null && cursor.moveToPosition(position - headerOffset)) {
                String packageName = cursor.getString(getColumnIndex("package_name"));
                String appName = cursor.getString(getColumnIndex("app_name"));
                int type = cursor.getInt(getColumnIndex("type"));
                Long timeInForeground = cursor.getLong(getColumnIndex("time_in_forground"));
                int launches = cursor.getInt(getColumnIndex("total_launches"));
                // Long duration format here, where rows use the short one.
                String spent = context.getString(R.string.spent_, BaseCursorAdapter.formatDurationLong(timeInForeground));
                String count = type == 1 ?
                        context.getString(R.string.visits, launches) :
                        context.getString(R.string.launches, launches);
                AppProfile profile = appProfiles.get(packageName);
                if (profile == null) {
                    profile = new AppProfile(context);
                    profile.packageName = packageName;
                }
                listener.showAppDetails(profile, type, appName, spent, count);
            }
        }
    }

    @Override
    public int getEmptyTextRes() {
        // Mode 1 has its own empty-state title and description; the other modes use the generic
        // title and the superclass description.
        if (viewMode == 1) {
            return R.string.no_site;
        }
        return R.string.no_app_found;
    }

    @Override
    public int getEmptyDescRes() {
        if (viewMode == 1) {
            return R.string.no_site_desc;
        }
        return super.getEmptyDescRes();
    }

    @Override
    protected void duplicateProfile(AppProfile profile) {
    }

    @Override
    void disableProfile(AppProfile profile) {
        // Nothing happens while the isSelectable or isChecked flag is set or without a profile;
        // otherwise the listener receives the profile.
        if (isSelectable || isChecked || profile == null) {
            return;
        }
        AppActionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAppSelected(profile);
        }
    }

    @Override
    void enableProfile(AppProfile profile) {
        if (profile == null) {
            return;
        }
        // Enables by package name alone; the second argument is passed as null.
        BlockConfigStore.getInstance(context).enableByPackageAsync(profile.packageName, null);

    }

    @Override
    public AppProfile getProfileAt(int pos) {
        // NO_POSITION is checked first because -1 minus the header offset would ask the cursor for
        // row -2.
        if (pos != RecyclerView.NO_POSITION && cursor.moveToPosition(pos - headerOffset)) {
            String packageName = cursor.getString(getColumnIndex("package_name"));
            // Until the profiles are loaded no row has one.
            return appProfiles != null ? appProfiles.get(packageName) : null;
        }
        return null;
    }

    @Override
    public void onRowLongClick(int pos) {
        // Does nothing once the activity has been collected or the position has no cursor row.
        BaseActivity activity = activityRef.get();
        if (activity != null && cursor.moveToPosition(pos - headerOffset)) {
            // Starts selection with the long-pressed row already selected, then redraws all rows
            // to show the checkboxes. During a selection the row joins it: starting another mode
            // would end the running one, and its end clears the selection.
            boolean selecting = selectionMode;
            selectionMode = true;
            if (!selecting) {
                selectedPackages = new HashMap<>();
            }
            String packageName = cursor.getString(getColumnIndex("package_name"));
            selectedPackages.put(packageName, cursor.getInt(getColumnIndex("pinned")));
            if (!selecting) {
                activity.startSupportActionMode(actionModeCallback);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPauseClick(int pos) {
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        // Recorded before the lookup, so the next setPinnedApps redraws this row even when no
        // profile was found and nothing was enabled.
        pendingPosition = pos;

        if (cursor.moveToPosition(pos - headerOffset)) {
            String pkg = cursor.getString(getColumnIndex("package_name"));
            AppProfile profile = appProfiles != null ? appProfiles.get(pkg) : null;
            if (profile != null) {
                BlockConfigStore.getInstance(context).enableByPackageAsync(pkg, null);
            }
        }
    }

    /**
     * Only the header at position 0 redraws; its bind reads sortOrder to pick the label.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        notifyItemChanged(0);
    }

    public interface SearchListener {
        void onSearchChanged(String s);
    }

    public interface SortListener {
        void onSort(View anchor);
    }

    public interface AppActionListener {
        void showAppDetails(AppProfile profile, int type, String appName, String spent, String launches);

        void onAppSelected(AppProfile profile);
    }

    /**
     * Header with a heading and a sort selector; a click on the selector passes that view to
     * SortListener.onSort as the anchor.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MaterialTextView selectorView, headingView;
        WeakReference<SortListener> sortListenerRef;

        public HeaderHolder(View itemView, WeakReference<SortListener> sortListener) {
            super(itemView);
            headingView = itemView.findViewById(R.id.heading);
            selectorView = itemView.findViewById(R.id.selector);
            selectorView.setOnClickListener(this);
            this.sortListenerRef = sortListener;
        }

        @Override
        public void onClick(View v) {
            sortListenerRef.get().onSort(v);
        }
    }

    /**
     * Search header that adds a text field to HeaderHolder and watches the field itself; every
     * edit sends the full text to SearchListener, and the adapter sets the hint and sort label
     * through bindHeader.
     */
    public static class SearchHolder extends HeaderHolder implements TextWatcher {

        public final EditText searchInput;
        private final WeakReference<SearchListener> searchListenerRef;

        public SearchHolder(View itemView, WeakReference<SearchListener> searchListenerRef,
                            WeakReference<SortListener> sortListenerRef) {
            super(itemView, sortListenerRef);
            this.searchListenerRef = searchListenerRef;
            searchInput = itemView.findViewById(R.id.search_site);
            searchInput.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the listener has been collected, the edit reaches no one.
            SearchListener listener = searchListenerRef.get();
            if (listener != null) {
                listener.onSearchChanged(s.toString());
            }
        }

        /**
         * Sort order 1 shows the name label (website in mode 1), 2 blocked, 3 launches (site
         * launches in mode 1), 4 usage time, and any other value, such as 0, the pinned label.
         */
        public void bindHeader(int viewMode, int sortOrder) {
            // Set Search Hint
            if (viewMode == 1) {
                searchInput.setHint(R.string.search_add_website);
            } else {
                searchInput.setHint(R.string.search);
            }

            // Set sort label
            if (sortOrder == 1) {
                if (viewMode == 1) {
                    selectorView.setText(R.string.website);
                } else {
                    selectorView.setText(R.string.sort_app_name);
                }
            } else if (sortOrder == 2) {
                selectorView.setText(R.string.blocked);
            } else if (sortOrder == 3) {
                if (viewMode == 1) {
                    selectorView.setText(R.string.site_launch);
                } else {
                    selectorView.setText(R.string.showing_launches);
                }
            } else if (sortOrder == 4) {
                selectorView.setText(R.string.usage_time);
            } else {
                selectorView.setText(R.string.pinned);
            }
        }
    }

    /**
     * Inner rather than static because its click uses the adapter's context and textResetPending.
     * Its title holds the search query set in onBindViewHolder.
     */
    public class AddSiteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView iconView;
        public TextView titleView;
        protected MaterialButton selectedButton;

        AddSiteHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            selectedButton = itemView.findViewById(R.id.selected);
            selectedButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The current title text is added as a website, and textResetPending makes the next
            // search-header bind clear the query.
            String title = titleView.getText().toString();
            RuleRepository.getInstance(context)
                    .addWebsite(title);
            textResetPending = 1;
        }
    }
}
