/*
 * A sheet of block type "4" whose list is driven by a LaunchLimitAdapter; setupAdapter hands it
 * this sheet as several callbacks, the billing state, both rule lists, whether the app is an
 * AppSettings, the arguments and the usage permission.
 */
package app.editors;

import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;

import app.applock.FocusProfile;

import app.restriction.AppSettings;

import app.blocklist2.LaunchLimitAdapter;

public class LaunchLimitSheet extends BaseAppListSheet {

    @Override
    String getBlockType() {
        return "4";
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> rules, ArrayList<FocusProfile> list, int appcount, boolean usagePermission) {
        adapter = new LaunchLimitAdapter(getActivity(), this, DrateRelApplication.isBillingEnabled(), rules, this, this, list, installedApp instanceof AppSettings, getArguments(), true, usagePermission);
    }
}
