/*
 * An AppsListFragment variant with filter type 1, sites loader id 6 and app loader id 16. It opens
 * item details only when AppNavigator reports the accessibility service enabled; otherwise it
 * shows an AccessibilityOnboardingSheet.
 */
package com.draterel.home.fragments;

import app.base.AccessibilityOnboardingSheet;
import app.list.AppsListFragment;
import app.util.AppNavigator;
import app.restriction.AppProfile;

public class WebsiteListFragment extends AppsListFragment {


    @Override
    public void showAppDetails(AppProfile installedApps, int position, String packageName, String appName, String activityName) {
        if (AppNavigator.isAccessibilityServiceEnabled(requireContext())) {
            super.showAppDetails(installedApps, position, packageName, appName, activityName);
        } else {
            AccessibilityOnboardingSheet sheet = new AccessibilityOnboardingSheet();
            // The tap is used to show the sheet on the activity's fragment manager; details open
            // only on a later tap, once the service is enabled.
            sheet.show(getActivity().getSupportFragmentManager(), sheet.getTag());
        }
    }


    @Override
    protected int getSitesLoaderId() {
        return 6;
    }

    @Override
    protected int getFilterType() {
        return 1;
    }

    @Override
    protected int getAppLoaderId() {
        return 16;
    }

}
