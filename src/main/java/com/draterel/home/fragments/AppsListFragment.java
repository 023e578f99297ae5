/*
 * Supplies the loader ids and the filter type that the inherited apps list uses, as fixed integer
 * constants.
 */
package com.draterel.home.fragments;

/**
 * Home screen fragment listing the apps.
 */
public class AppsListFragment extends app.list.AppsListFragment {

    @Override
    protected int getAppLoaderId() {
        return 1;
    }

    @Override
    protected int getSitesLoaderId() {
        return 5;
    }

    @Override
    protected int getFilterType() {
        return 0;
    }
}
