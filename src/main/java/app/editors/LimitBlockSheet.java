/*
 * Sheet variant with type code "6" that edits the profile through a launches limit adapter. Unlike
 * some siblings it also hands the adapter a context, so setupAdapter needs the fragment attached,
 * as it is during onViewCreated.
 */
package app.editors;

import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;

import app.applock.FocusProfile;

import app.restriction.AppSettings;

import app.blocklist2.LaunchesLimitAdapter;

public class LimitBlockSheet extends BaseAppListSheet {

    @Override
    String getBlockType() {
        return "6";
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> list, ArrayList<FocusProfile> originalList, int position, boolean showGrayScaleDefaultTime) {
        adapter = new LaunchesLimitAdapter(this, requireContext(), DrateRelApplication.isBillingEnabled(), list,
                this, this, originalList, installedApp instanceof AppSettings, getArguments(), true,
                showGrayScaleDefaultTime);
    }
}
