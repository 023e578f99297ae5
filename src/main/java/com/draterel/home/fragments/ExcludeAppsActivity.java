/*
 * Lets the user pick a set of apps from a loaded list. The set is either the excluded-apps list
 * kept in default shared preferences, or a whitelist passed in and returned through the
 * WHITE_LISTED extra. A loader fills the list, a search field filters it after a pause in typing,
 * and tapping items toggles them in the adapter's selected set. Done joins the selection into a
 * comma-separated string and then either saves it and reloads the excluded apps, or returns it as
 * the result, before finishing.
 */
package com.draterel.home.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.kidzoye.parentalcontrol.R;
import com.draterel.view.BaseActivity;
import app.blocklist2.AppListAdapter;
import app.blocklist.AppListLoader;
import app.util.AppRepository.AppInfo;
import app.util.UsageStatsQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ExcludeAppsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<AppInfo>>, AppListAdapter.ActionListener {

    private static final int APPS_LOADER = 10;
    /**
     * Assigned only outside whitelist mode, which is also the only branch of onClick that writes
     * to it.
     */
    private SharedPreferences prefs;
    public Timer timer;
    /**
     * Full loader result, kept so that every search filters the whole list rather than the last
     * filtered one.
     */
    private List<AppInfo> allApps;
    /**
     * Set from whether the WHITE_LISTED extra is present; it decides the title, the loader flag
     * and where Done writes the selection.
     */
    private boolean whiteListMode;
    private ExcludedAppsAdapter adapter;
    private final Handler uiHandler = new Handler();

    @Override
    protected int getTitleResId() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("WHITE_LISTED")) {
            return R.string.app_whitelist;
        } else {
            return R.string.excluded_apps;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exclude_apps;
    }


    @Override
    protected void hideAdView() {
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    @Override
    protected void initAds() {
        View mAdView = findViewById(R.id.adView);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        mAdView.setVisibility(View.GONE);
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int id, Bundle bundle) {
        if (id == APPS_LOADER) {
            // The loader flag is the inverse of whitelist mode.
            return new AppListLoader(context, !whiteListMode);
        }
        return null;
    }

    @Override
    public void onPackageAction(String packageName, int action) {
        // Toggles the package in the set the adapter returns; the action value is not used.
        Set<String> selectedPackages = adapter.getSelectedPackages();
        if (selectedPackages.contains(packageName))
            selectedPackages.remove(packageName);
        else
            selectedPackages.add(packageName);
    }

    @Override
    public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
        if (loader.getId() == APPS_LOADER) {
            allApps = data;
            adapter.setApps(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppInfo>> loader) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            // Set.toString gives "[a, b]", and stripping the brackets and spaces leaves "a,b". An
            // empty selection becomes an empty string.
            String storeString = adapter.getSelectedPackages()
                    .toString()
                    .replace("[", "")
                    .replace("]", "")
                    .replace(" ", "");
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("WHITE_LISTED")) {
                intent.putExtra("WHITE_LISTED", storeString);
                setResult(RESULT_OK, intent);
            } else {
                prefs.edit().putString("excluded_apps", storeString).apply();
                UsageStatsQuery.getInstance(context).reloadExcludedApps();
                setResult(RESULT_OK);
            }
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Intent intent = getIntent();
        whiteListMode = intent != null && intent.hasExtra("WHITE_LISTED");
        // In whitelist mode the preselection comes from the extra; otherwise it comes from the
        // stored preference, and prefs is assigned on that path.
        String selectedApps = whiteListMode
                ? getIntent().getStringExtra("WHITE_LISTED") : (prefs = PreferenceManager.getDefaultSharedPreferences(context))
                .getString("excluded_apps", null);
        adapter = new ExcludedAppsAdapter(context, selectedApps, new WeakReference<>(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.done).setOnClickListener(this);
        TextInputEditText search_site = findViewById(R.id.search_site);
        search_site.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterApps(s.toString());
            }
        });
        LoaderManager.getInstance(this).initLoader(APPS_LOADER, null, this);
    }

    private void filterApps(final String appsToFilter) {
        // Each keystroke cancels the pending filter and schedules another after 600 ms on a new
        // Timer, so only the last one runs. The filter matches labels by prefix, ignoring case.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (allApps != null) {
                    final ArrayList<AppInfo> resultList = new ArrayList<>();
                    for (AppInfo site : allApps) {
                        // Prefix match ignoring case; an empty query matches every app and
                        // restores the full list.
                        if (site.appName.toLowerCase().startsWith(appsToFilter.toLowerCase())) {
                            resultList.add(site);
                        }
                    }
                    // The filter runs on the Timer's thread, so the adapter is updated back on the
                    // UI thread.
                    runOnUiThread(() -> showResults(resultList));
                }
            }

            private void showResults(ArrayList<AppInfo> resultList) {
                adapter.setApps(resultList);
            }
        }, 600);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.excluded_apps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onModeChanged(int mode) {

    }

    @Override
    protected void onDestroy() {
        // Cancels a pending search, so none runs after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            adapter.clearSelection();
        }
        return super.onOptionsItemSelected(item);
    }
}
