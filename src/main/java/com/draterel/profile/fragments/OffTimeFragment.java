/*
 * Supplies BaseAppListFragment with an OffTimeLimitAdapter over both profile lists, tells it
 * whether the edited profile is an AppSettings, and reports type code "7".
 */
package com.draterel.profile.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import app.applock.FocusProfile;
import app.blocklist2.OffTimeLimitAdapter;
import app.restriction.AppSettings;

public class OffTimeFragment extends BaseAppListFragment {

    @Override
    protected void setupList(ArrayList<FocusProfile> list, ArrayList<FocusProfile> list1, int size, Bundle bundle, boolean showRemove) {
        adapter = new OffTimeLimitAdapter(this, isProUser(), list, this, list1, profile instanceof AppSettings, this, bundle, false, showRemove);
    }

    @Override
    String getType() {
        return "7";
    }
}
