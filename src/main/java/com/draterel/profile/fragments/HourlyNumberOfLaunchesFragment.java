/*
 * Supplies BaseAppListFragment with a LaunchesLimitAdapter, built with the context, both profile
 * lists and whether the edited profile is an AppSettings, and reports type code "6".
 */
package com.draterel.profile.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import app.applock.FocusProfile;
import app.blocklist2.LaunchesLimitAdapter;
import app.restriction.AppSettings;

public class HourlyNumberOfLaunchesFragment extends BaseAppListFragment {

    @Override
    protected void setupList(ArrayList<FocusProfile> list, ArrayList<FocusProfile> list1, int size, Bundle bundle, boolean showRemove) {
        adapter = new LaunchesLimitAdapter(this, requireContext(), isProUser(), list, this, this, list1, profile instanceof AppSettings, bundle, false, showRemove);
    }

    @Override
    String getType() {
        return "6";
    }
}
