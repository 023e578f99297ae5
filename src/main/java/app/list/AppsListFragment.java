/*
 * Shows the installed apps (filter type 0 here) from a content provider and marks those that have
 * rules, using two loaders told apart by id. The app loader (id 1) queries InstalledAppsContract
 * with a sort order and an optional search term, both kept in the shared args bundle. The rules
 * loader (id 5) reads ProfileContract rows; they are grouped per package on DrateRelApplication's
 * executor and posted back through handler to the adapter as pinned apps, and a package ordering
 * clause is saved as block_filter for sort mode 2. onViewCreated must run before either loader
 * starts.
 */
package app.list;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupMenu;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.splash.activity.SplashScreen;
import com.draterel.view.BaseActivity;

import app.util.AppNavigator;
import app.util.UsageStatsQuery;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.applock.ProfileContract;
import app.applock.InstalledAppsContract;

import app.dashboard.AppUsageAdapter;

import app.restriction.AppProfile;

import app.editors.TimerOptionsSheet;

/**
 * Acts as the adapter's sort, action and search listener; the adapter reaches this fragment only
 * through weak references made in onViewCreated.
 */
public class AppsListFragment extends BaseAppsFragment implements AppUsageAdapter.SortListener,
        AppUsageAdapter.AppActionListener, AppUsageAdapter.SearchListener {
    /**
     * Last rules cursor given to buildAppMap; onLoadFinished compares against it so that a
     * redelivered cursor is not grouped twice.
     */
    private Cursor cursor;
    /**
     * Orders one package's FocusProfile entries by the natural order of their type field.
     */
    private static final Comparator<FocusProfile> TYPE_COMPARATOR = (o1, o2) -> o1.type.compareTo(o2.type);
    /**
     * Created in onViewCreated, so its posts run on the thread that ran onViewCreated; buildAppMap
     * uses it to leave the executor thread.
     */
    private Handler handler;
    private int sortMode;

    /**
     * Writes the new sort order into args rather than a fresh bundle, so a query that search
     * already stored there stays in force after a re-sort.
     */
    private void reloadApps() {
        String sortFilter = buildSortOrder(sortMode);
        args.putString("sort_filter", sortFilter);
        LoaderManager.getInstance(this).restartLoader(getAppLoaderId(), args, this);
    }

    /**
     * Aims the hint at the enabled view of the third row (index 2), which is why the layout
     * listener waits for more than two children. The flag is cleared only after showFor returns,
     * so if it throws the hint is tried again on the next onViewCreated.
     */
    private void showTapTarget() {
        try {

            View childAt = recyclerView.getChildAt(2);
            if (childAt != null) {
                View view = childAt.findViewById(R.id.enabled);
                TapTargetView.showFor(
                        getActivity(),
                        TapTarget.forView(view, getString(R.string.app_click_edu))
                                .outerCircleColor(R.color.color_accent)
                                .titleTextSize(18)
                                .textTypeface(Typeface.SANS_SERIF)
                                .drawShadow(true)
                                .cancelable(true)
                                .tintTarget(false)
                                .targetRadius(60));
                settings.setBoolean("home_screen_edu_2", false);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Id of the rules loader; it must differ from getAppLoaderId, because onLoadFinished and
     * onLoaderReset treat every other id as the rules loader.
     */
    protected int getSitesLoaderId() {
        return 5;
    }

    private void normalizeSite(String query) {
        if (!TextUtils.isEmpty(query) && getFilterType() == 1) {

            // A pasted address loses its scheme first (the cut at the first slash below would
            // leave "https:"), and sites are kept in lower case, as RuleRepository stores them.
            query = query.toLowerCase();
            if (query.contains("://"))
                query = query.substring(query.indexOf("://") + 3);

            if (query.indexOf(" ") != -1) {
                String[] st = query.split(" ");
                if (st.length > 0)
                    query = st[0];
            }
            if (query.startsWith("m."))
                query = query.replaceFirst("m.", "");

            if (query.startsWith("www."))
                query = query.replaceFirst("www.", "");

            if (query.startsWith("mobile."))
                query = query.replaceFirst("mobile.", "");

            int slashIndex = query.indexOf("/");
            if (slashIndex != -1)
                query = query.substring(0, slashIndex);

            if (query.indexOf(".") == -1)
                query = query + ".com";

        }
        // Every call, even with empty text, reaches search, which stores a "query" key in args;
        // from then on onCreateLoader always takes its search branch.
        search(query);
    }

    /**
     * Returns 0, the apps list; in this class 1 selects the sites behaviour (sort_sites menu, site
     * normalizing, sites limit message), and the value is the first selection argument of the app
     * query.
     */
    protected int getFilterType() {
        return 0;
    }

    /**
     * The app cursor goes straight to the adapter with the current query. The rules cursor is
     * regrouped only when it is null or differs from the last one, and the grouping runs on the
     * executor, not on the callback thread.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == getAppLoaderId()) {
            adapter.swapCursor(cursor, query);
        } else {
            if (cursor == null || !cursor.equals(this.cursor)) {
                this.cursor = cursor;
                DrateRelApplication.getExecutor().execute(() -> buildAppMap(cursor));
            }
        }
    }

    private void setAppItems(HashMap map) {
        adapter.setPinnedApps(map);
    }

    /**
     * Groups every rule row by package and sorts each group by type. If the map is not empty,
     * block_filter is rewritten as one term per package with rules: packages a.b and c.d give
     * "package_name='a.b' desc,package_name='c.d' desc,". In SQLite a true comparison is 1, so
     * DESC lists them first, and the trailing comma lets buildSortOrder append "app_name ASC".
     * HashMap order sets the term order; an empty map keeps the old value.
     */
    private void buildAppMap(Cursor cursor) {
        HashMap<String, AppProfile> appMap = new HashMap<>();
        if (cursor != null) {
            // The closed check comes before every move, so a cursor closed while this runs on the
            // executor ends the read.
            if (!cursor.isClosed())
                if (cursor.moveToFirst())
                    addCursorRow(cursor, appMap);
            while (!cursor.isClosed() && cursor.moveToNext()) {
                addCursorRow(cursor, appMap);
            }
        }

        for (String pkg : appMap.keySet()) {
            AppProfile appProfile = appMap.get(pkg);
            if (appProfile != null)
                Collections.sort(appProfile.profiles, TYPE_COMPARATOR);
        }


        if (appMap.size() > 0) {
            StringBuilder blockFilter = new StringBuilder();
            for (Map.Entry<String, AppProfile> pojoEntry : appMap.entrySet()) {
                AppProfile profile = pojoEntry.getValue();
                if (profile.profiles.size() > 0) {
                    blockFilter.append("package_name").append("='").append(profile.packageName).append("' desc,");
                }
            }
            settings.commitString("block_filter", blockFilter.toString());
        }

        handler.post(() -> setAppItems(appMap));
    }

    /**
     * Adds one rule row to its package's AppProfile and creates that profile on the package's
     * first row, so several rules for one package share one profile.
     */
    private void addCursorRow(Cursor cursor, HashMap<String, AppProfile> appProfiles) {
        FocusProfile pojo = BlockConfigStore.fromCursor(cursor);
        // fromCursor keeps the rule's type code in type and its package in appName.
        AppProfile profile = appProfiles.get(pojo.appName);
        if (profile == null) {
            profile = new AppProfile(context);
            profile.packageName = pojo.appName;
            // Rule rows hold no package type; the list shows the installed_apps rows of its type.
            profile.packageType = getFilterType();
            appProfiles.put(pojo.appName, profile);
        }
        profile.addProfile(pojo);
    }


    /**
     * The app query always has the filter type as its first selection argument. When args holds
     * "query" it switches to the active filter and adds "%" + query + "%" ("tube" becomes
     * "%tube%"). Its sort order is args' sort_filter, which is null if never set. Any other id
     * reads the ProfileContract rows whose profile is null. args must be non-null for the app id.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader;
        if (id == getAppLoaderId()) {
            String filter;
            String[] selection;
            if (args.containsKey("query")) {
                filter = UsageStatsQuery.getInstance(context).getActiveFilter();
                selection = new String[]{String.valueOf(getFilterType()), "%" + args.getString("query") + "%"};
            } else {
                filter = UsageStatsQuery.getInstance(context).getFilter();
                selection = new String[]{String.valueOf(getFilterType())};
            }
            loader = new CursorLoader(context,
                    InstalledAppsContract.CONTENT_URI,
                    UsageStatsQuery.getInstance(context).getColumns(),
                    filter,
                    selection,
                    args.getString("sort_filter"));

        } else {
            loader = new CursorLoader(context,
                    ProfileContract.profileConfigsUri, null, "profile is null", null, null);
        }
        return loader;
    }

    /**
     * Either layout must contain R.id.recyclerview, which BaseAppsFragment.onViewCreated looks up
     * and uses at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof SplashScreen) {
            return inflater.inflate(R.layout.onboard_apps_to_show_fragment, container, false);
        }
        return inflater.inflate(R.layout.fragment_all_apps_home, container, false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == getAppLoaderId()) {
            adapter.swapCursor(null, query);
        } else {
            adapter.setPinnedApps(null);
        }
    }

    /**
     * Refuses only when the package has no rules yet and the activity reports the block limit for
     * filterType as reached; filter type 0 gets the apps message and any other value the sites
     * message. Does nothing once the fragment is detached.
     */
    @Override
    public void showAppDetails(AppProfile pojo, int filterType, String appName, String spent, String launches) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || !isAdded()) {
            return;
        }

        if (pojo.profiles.size() == 0 && activity
                .isBlockLimitReached(filterType)) {
            if (filterType == 0)
                activity.showMessage(R.string.max_block_msg);
            else {
                activity.showMessage(R.string.max_block_sites);
            }
            return;
        }
        AppNavigator.openAppProfile(
                pojo,
                false,
                false,
                activity,
                filterType, appName, spent, launches);
    }

    @Override
    public void onSearchChanged(String query) {
        normalizeSite(query);
    }

    private void setBlockTime(AppProfile pojo, boolean isNeverEnding, long till) {
        BlockConfigStore.getInstance(context).pauseByPackageAsync(pojo.packageName, till, null);
    }

    /**
     * The time picked in the sheet reaches setBlockTime for this profile through the listener,
     * which is set before show.
     */
    @Override
    public void onAppSelected(AppProfile profile) {
        TimerOptionsSheet timerOptionsSheet = new TimerOptionsSheet();
        timerOptionsSheet.setTimeListener((isNeverEnding, till) -> {
            setBlockTime(profile, isNeverEnding, till);
        });
        timerOptionsSheet.show(getParentFragmentManager(), timerOptionsSheet.getTag());
    }

    @Override
    public void onSort(View v) {

        PopupMenu popupMenu = new PopupMenu(context, v);
        int menu = getFilterType() == 1
                ? R.menu.sort_sites : R.menu.sort;
        popupMenu.getMenuInflater().inflate(menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this::onSortItemSelected);
        popupMenu.show();
    }

    /**
     * Maps menu items to buildSortOrder options: apps 1, blocked 2, launches 3, time 4, pin 5. An
     * unknown id keeps the old sortMode but still saves it and reloads. Returning true marks the
     * click as handled.
     */
    private boolean onSortItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_apps:
                sortMode = 1;
                break;
            case R.id.action_pin:
                sortMode = 5;
                break;
            case R.id.action_blocked:
                sortMode = 2;
                break;
            case R.id.action_launches:
                sortMode = 3;
                break;
            case R.id.action_time:
                sortMode = 4;
                break;
        }
        adapter.setSortOrder(sortMode);

        // The mode is saved so that onViewCreated restores it the next time the view is created.
        settings.setInt("sort_filter", sortMode);
        reloadApps();
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come first, because it sets settings, recyclerView and args, all of which are used
        // below.
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();

        if (getFilterType() == 0) {
            setHasOptionsMenu(true);
        }


        sortMode = settings.getInt("sort_filter", 1);
        // This fragment fills three listener slots and the activity a fourth, each as a weak
        // reference.
        adapter = new AppUsageAdapter(
                context,
                getFilterType(),
                new WeakReference<>(this),
                new WeakReference<>((BaseActivity) getActivity()),
                new WeakReference<>(this),
                new WeakReference<>(this),
                sortMode);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // The first load uses a fresh bundle, so it carries no query; args gets sort_filter only
        // when reloadApps runs.
        String sortFilter = buildSortOrder(sortMode);
        Bundle bundle = new Bundle();
        bundle.putString("sort_filter", sortFilter);

        LoaderManager.getInstance(this).restartLoader(getAppLoaderId(), bundle, this);
        LoaderManager.getInstance(this).restartLoader(getSitesLoaderId(), null, this);


        // Runs only on the apps list while home_screen_edu_2 is still true; the listener removes
        // itself after the first layout with more than two rows, so the hint is shown at most once
        // per view.
        if (getFilterType() == 0
                && settings.getBoolean("home_screen_edu_2", true)) {

            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (recyclerView.getChildCount() > 2) {
                                showTapTarget();
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }

    }

    @Override
    protected int getAppLoaderId() {
        return 1;
    }

    @Override
    protected boolean shouldAddDivider() {
        return true;
    }

}
