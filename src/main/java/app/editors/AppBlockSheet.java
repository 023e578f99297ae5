/*
 * Sheet variant with type code "1" that edits the profile through a daily usage limit adapter. The
 * base sheet calls setupAdapter while it builds its view, and the adapter is told whether
 * installedApp is an AppSettings.
 */
package app.editors;

import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;

import app.applock.FocusProfile;

import app.restriction.AppSettings;

import app.blocklist2.DailyUsageLimitAdapter;

public class AppBlockSheet extends BaseAppListSheet {

    @Override
    String getBlockType() {
        return "1";
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> list, ArrayList<FocusProfile> originalList, int position, boolean showGrayScaleDefaultTime) {
        adapter = new DailyUsageLimitAdapter(this,
                DrateRelApplication.isBillingEnabled(), list, this,
                originalList, installedApp instanceof AppSettings, this
                , getArguments(), true, showGrayScaleDefaultTime);
    }
}
