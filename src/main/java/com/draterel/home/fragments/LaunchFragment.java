/*
 * Sets up AbstractUsageFragment for launch data. It counts launches instead of time, uses type
 * filter 0, layout type 1 and raw durations, and uses fixed loader ids 13 and 7. It logs once its
 * view is created.
 */
package com.draterel.home.fragments;

import android.os.Bundle;
import android.view.View;

import app.util.Logger;

public class LaunchFragment extends AbstractUsageFragment {

    @Override
    boolean usesCount() {
        return true;
    }

    @Override
    int getTypeFilter() {
        return 0;
    }

    @Override
    int getLayoutType() {
        return 1;
    }

    @Override
    int getTimeLoaderId() {
        return 13;
    }

    @Override
    boolean usesRawDuration() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("Launch Fragment");
    }

    @Override
    protected int getAppLoaderId() {
        return 7;
    }
}
