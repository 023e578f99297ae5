/*
 * Sheet variant with type code "5" whose setupAdapter builds an hourly usage limit adapter over
 * the working and original profile lists. It passes the billing state and whether installedApp is
 * an AppSettings.
 */
package app.editors;

import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;

import app.applock.FocusProfile;

import app.restriction.AppSettings;

import app.blocklist2.HourlyUsageLimitAdapter;

public class HourlyLimitSheet extends BaseAppListSheet {

    @Override
    String getBlockType() {
        return "5";
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> list, ArrayList<FocusProfile> originalList, int position, boolean showGrayScaleDefaultTime) {
        adapter = new HourlyUsageLimitAdapter(this, DrateRelApplication.isBillingEnabled(), list, this,
                originalList, installedApp instanceof AppSettings, this, getArguments(), true, showGrayScaleDefaultTime);
    }
}
