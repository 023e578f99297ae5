/*
 * Second step of profile creation. Lists installed apps or websites from InstalledAppsContract
 * through loader 17, narrowed by the search text and the current mode, and lets the user add or
 * remove entries in the profile's packageTypes map. The AppSettings being built is read from the
 * activity intent and shared with the list adapter and the options menu. Its contents decide which
 * of the activity's next and save buttons show. Next writes it back into the intent and moves on,
 * while save stores its rules and closes the activity.
 */
package com.draterel.profile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.navigation.fragment.NavHostFragment;

import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.profile.CreateProfileActivity;

import app.applock.BlockConfigStore;
import app.applock.InstalledAppsContract;
import app.base.AccessibilityOnboardingSheet;
import app.blocklist2.AppListAdapter;
import app.list.BaseAppsFragment;
import app.util.AppNavigator;
import app.util.UsageStatsQuery;
import app.restriction.AppSettings;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

public class ProfileAllAppsFragment extends BaseAppsFragment implements AppListAdapter.ToggleListener, View.OnClickListener, AppListAdapter.ActionListener {

    private View nextButton;
    public AppListAdapter appListAdapter;
    /**
     * Parcelled from the activity intent under "installed_app". packageTypes maps a package name
     * or site to its type, and profiles holds the rules the save button stores.
     */
    private AppSettings installedApp;
    /**
     * The mode sent to the loader as "type". Mode 1 turns on address clean-up in normalizeUrl.
     */
    private int searchType = 0;
    private View saveButton;
    private MenuItem selectAllItem;

    private void normalizeUrl(String url) {
        if (!TextUtils.isEmpty(url) && searchType == 1) {
            // A pasted address loses its scheme first (the cut at the first slash below would
            // leave "https:"), and sites are kept in lower case, as RuleRepository stores them and
            // the profile's package list must name them.
            url = url.toLowerCase();
            if (url.contains("://")) {
                url = url.substring(url.indexOf("://") + 3);
            }
            if (url.indexOf(" ") != -1) {
                String[] parts = url.split(" ");
                if (parts.length > 0) {
                    url = parts[0];
                }
            }

            if (url.startsWith("m.")) {
                url = url.replaceFirst("m.", "");
            }
            if (url.startsWith("www.")) {
                url = url.replaceFirst("www.", "");
            }

            if (url.startsWith("mobile.")) {
                url = url.replaceFirst("mobile.", "");
            }

            int indexOfSlash = url.indexOf("/");
            if (indexOfSlash != -1) {
                url = url.substring(0, indexOfSlash);
            }

            // A single word gets ".com", so "example" searches "example.com".
            if (url.indexOf(".") == -1) {
                url = url + ".com";
            }
        }

        search(url);
    }

    /**
     * Next is hidden while nothing is selected. With no AppSettings at all, it stays visible.
     */
    private void updateNextButton() {
        if (installedApp != null && (installedApp.packageTypes == null || installedApp.packageTypes.size() == 0)) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Save needs at least one profile and at least one selected entry. With no AppSettings, both
     * buttons show.
     */
    private void updateButtons() {
        updateNextButton();

        if (installedApp != null && (installedApp.profiles == null || installedApp.profiles.size() == 0)) {
            saveButton.setVisibility(View.GONE);
            return;
        }

        if (installedApp != null && (installedApp.packageTypes == null || installedApp.packageTypes.size() == 0)) {
            saveButton.setVisibility(View.GONE);
            return;
        }
        saveButton.setVisibility(View.VISIBLE); //set visible by default
    }

    /**
     * The adapter gets the current query and mode along with the rows.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        appListAdapter.setCursor(data, query, searchType);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String where = null;
        String[] param = null;
        if (args != null && args.containsKey("query")) {
            where = UsageStatsQuery.getInstance(context).getActiveFilter();
            param = new String[]{String.valueOf(args.getInt("type")), "%" + args.getString("query") + "%"};
        } else {
            where = UsageStatsQuery.getInstance(context).getFilter();
            param = new String[]{String.valueOf(args.getInt("type"))};
        }

        return new CursorLoader(context, InstalledAppsContract.CONTENT_URI,
                UsageStatsQuery.getInstance(context).getColumns(),
                where,
                param,
                installedApp != null ? UsageStatsQuery.buildOrderBy(installedApp.packageTypes.keySet()) : null);
    }

    /**
     * An entry already selected is removed whatever its type. Adding needs type 0, or type 1 with
     * the accessibility service on; anything else opens the accessibility sheet instead. Without
     * billing, at most five entries share a type: with five type 0 apps chosen, a sixth is refused
     * with max_block_msg, while a type 1 site can still be added. With billing the count stays 0,
     * so there is no cap.
     */
    @Override
    public void onPackageAction(String pkg, int type) {
        if (installedApp.packageTypes.containsKey(pkg)) {
            installedApp.packageTypes.remove(pkg);
        } else {
            com.draterel.view.BaseActivity activity = (CreateProfileActivity) getActivity();
            if ((type == 1 && AppNavigator.isAccessibilityServiceEnabled(requireContext())) || type == 0) {
                int size = 0;
                if (!DrateRelApplication.isBillingEnabled()) {
                    for (String key : installedApp.packageTypes.keySet()) {
                        if (installedApp.packageTypes.get(key) == type) {
                            size++;
                        }
                    }
                }
                if (size >= 5) {
                    if (type == 0) {
                        activity.showMessage(R.string.max_block_msg);
                    } else {
                        activity.showMessage(R.string.max_block_sites);
                    }
                } else {
                    installedApp.packageTypes.put(pkg, type);
                }
            } else {
                AccessibilityOnboardingSheet sheet = new AccessibilityOnboardingSheet();
                sheet.show(getActivity().getSupportFragmentManager(), sheet.getTag());
            }
        }
        updateButtons();
    }

    /**
     * The select/deselect item shows only with billing, and its title depends on whether anything
     * is selected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_next, menu);
        selectAllItem = menu.findItem(R.id.action_select_deselect);
        if (DrateRelApplication.isBillingEnabled()) {
            if (installedApp.packageTypes.size() > 0) {
                selectAllItem.setTitle(R.string.deselect_all);
            } else {
                selectAllItem.setTitle(R.string.select_all);
            }
            selectAllItem.setVisible(true);
        } else {
            selectAllItem.setVisible(false);
        }
        updateButtons();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_apps, container, false);

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        appListAdapter.setCursor(null, query, searchType);
    }

    /**
     * Select-all copies every row of the adapter's current cursor with that row's own type, so
     * only rows matching the present search and mode are added. Deselect clears every entry.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CreateProfileActivity activity = (CreateProfileActivity) getActivity();
        if (item.getItemId() == R.id.action_select_deselect) {
            if (installedApp.packageTypes.size() > 0) {
                installedApp.packageTypes.clear();
                selectAllItem.setTitle(R.string.select_all);
            } else {
                Cursor cursor = appListAdapter.getCursor();
                if (cursor.moveToFirst()) {
                    int pkgIndex = cursor.getColumnIndex("package_name");
                    int typeIndex = cursor.getColumnIndex("type");
                    do {
                        installedApp.packageTypes.put(cursor.getString(pkgIndex), cursor.getInt(typeIndex));
                    } while (cursor.moveToNext());
                }
                selectAllItem.setTitle(R.string.deselect_all);
            }
            updateButtons();
            appListAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Next hides both buttons and puts installedApp into the activity intent under the key
     * onViewCreated reads, so the next screen sees the edited selection. Save stores
     * installedApp.profiles through BlockConfigStore and closes the activity.
     */
    @Override
    public void onClick(View v) {
        Activity activity = (CreateProfileActivity) getActivity();
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.next:
                nextButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                Intent intent = activity.getIntent();
                intent.putExtra("installed_app", installedApp);
                activity.setIntent(intent);
                NavHostFragment.findNavController(this).navigate(R.id.mainFragment);
                break;
            case R.id.save:
                BlockConfigStore.getInstance(requireContext()).saveRulesAsync(installedApp.profiles, installedApp);
                activity.finish();
                break;
        }
    }

    /**
     * Reruns the current search text under the new mode.
     */
    @Override
    public void onModeChanged(int newType) {
        searchType = newType;
        search(query);
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean onAutoAddToggled(boolean isActive) {
        return false;
    }

    /**
     * installedApp is read first because updateButtons and the adapter both use it. The first load
     * uses type 0 and no query, on the same loader id 17 that getAppLoaderId returns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getActivity().getIntent().getExtras();
        if (args != null) {
            installedApp = args.getParcelable("installed_app");
        }

        CreateProfileActivity activity = (CreateProfileActivity) getActivity();
        activity.setStep(2);
        activity.setTitle(R.string.select_apps_website);
        nextButton = activity.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        saveButton = activity.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        updateButtons();

        appListAdapter = new AppListAdapter(activity, new WeakReference<>(this), installedApp, new WeakReference<>(this), this::normalizeUrl);
        appListAdapter.setHasStableIds(true);
        recyclerView.setAdapter(appListAdapter);

        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        LoaderManager.getInstance(this).restartLoader(17, bundle, this);
    }

    @Override
    protected int getAppLoaderId() {
        return 17;
    }

    /**
     * Restarting the loader drops the previous load, so the results follow the latest text. A null
     * query takes the branch of onCreateLoader that has no text filter.
     */
    @Override
    public void search(String query) {
        this.query = query;
        Bundle bundle = new Bundle();
        if (query != null) {
            bundle.putString("query", query);
        }
        bundle.putInt("type", searchType);
        LoaderManager.getInstance(this).restartLoader(getAppLoaderId(), bundle, this);
    }
}
