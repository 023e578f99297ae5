/*
 * Supplies BaseAppListFragment with a GoalBasedLimitAdapter over both profile lists and the saved
 * bundle, and reports type code "8" to the base class.
 */
package com.draterel.profile.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import app.applock.FocusProfile;
import app.blocklist2.GoalBasedLimitAdapter;

public class GoalFragment extends BaseAppListFragment {

    @Override
    protected void setupList(ArrayList<FocusProfile> list, ArrayList<FocusProfile> list1, int size, Bundle bundle, boolean showRemove) {
        adapter = new GoalBasedLimitAdapter(this, isProUser(), list, this, list1, this, bundle, false, showRemove);
    }

    @Override
    String getType() {
        return "8";
    }
}
