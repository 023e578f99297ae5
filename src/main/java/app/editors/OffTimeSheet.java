/*
 * A sheet of block type "7" whose list is driven by an OffTimeLimitAdapter; setupAdapter passes
 * this sheet as callbacks, the billing state, both rule lists, whether the app is an AppSettings,
 * the arguments and the usage permission.
 */
package app.editors;

import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;

import app.applock.FocusProfile;

import app.restriction.AppSettings;

import app.blocklist2.OffTimeLimitAdapter;

public class OffTimeSheet extends BaseAppListSheet {
    @Override
    String getBlockType() {
        return "7";
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> rules, ArrayList<FocusProfile> list, int appcount, boolean usagePermission) {
        adapter = new OffTimeLimitAdapter(this, DrateRelApplication.isBillingEnabled(), rules, this, list, installedApp instanceof AppSettings, this, getArguments(), true, usagePermission);
    }
}
