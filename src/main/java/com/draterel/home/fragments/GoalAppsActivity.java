package com.draterel.home.fragments;

import androidx.loader.content.Loader;

import com.kidzoye.parentalcontrol.R;

import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.util.AppRepository.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Picks the goal apps of a goal rule: the app list of ExcludeAppsActivity in its WHITE_LISTED mode
 * (the selection comes in and goes back under "WHITE_LISTED"), without the app or the profile's
 * apps that the rule itself limits ("installed_app").
 */
public class GoalAppsActivity extends ExcludeAppsActivity {

    @Override
    protected int getTitleResId() {
        return R.string.on_apps;
    }

    @Override
    public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
        // Without the extra, or with no data, the list passes to super unfiltered.
        AppProfile app = getIntent().getParcelableExtra("installed_app");
        if (app != null && data != null) {
            // A whole profile drops every app it limits; a single app drops only its own package.
            Set<String> limited = app instanceof AppSettings
                    ? ((AppSettings) app).packageTypes.keySet() : Collections.singleton(app.packageName);
            List<AppInfo> goalApps = new ArrayList<>(data.size());
            for (AppInfo info : data) {
                if (!limited.contains(info.packageName)) {
                    goalApps.add(info);
                }
            }
            data = goalApps;
        }
        // super gets the filtered list, so the limited apps can't be picked as goal apps.
        super.onLoadFinished(loader, data);
    }
}
