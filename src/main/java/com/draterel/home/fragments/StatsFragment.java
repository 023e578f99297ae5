/*
 * Sets up AbstractUsageFragment for usage time, with layout type 0 and usesRawDuration false. The
 * type filter comes from the dashboard arguments' package type, defaulting to 0, and it selects
 * the loader ids: 8 and 2 for filter 0, 9 and 3 for any other value.
 */
package com.draterel.home.fragments;

import android.os.Bundle;
import android.view.View;

import app.util.Logger;

public class StatsFragment extends AbstractUsageFragment {

    @Override
    boolean usesCount() {
        return false;
    }

    @Override
    int getTypeFilter() {
        // Falls back to 0 while dashboardArgs is still null.
        return dashboardArgs != null ? dashboardArgs.getPackageType() : 0;
    }

    @Override
    int getLayoutType() {
        return 0;
    }

    @Override
    int getTimeLoaderId() {
        // Example: package type 2 gives time loader 9 and app loader 3, so filtered and unfiltered
        // data use separate loader ids.
        return getTypeFilter() == 0 ? 8 : 9;
    }

    @Override
    boolean usesRawDuration() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("Stats Fragment");
    }

    @Override
    protected int getAppLoaderId() {
        return getTypeFilter() == 0 ? 2 : 3;
    }
}
