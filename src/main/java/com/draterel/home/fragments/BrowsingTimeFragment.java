/*
 * A statistics page for usage rows of type 1, shown with layout type 2.
 */
package com.draterel.home.fragments;

public class BrowsingTimeFragment extends StatsFragment {

    @Override
    int getTypeFilter() {
        return 1;
    }

    @Override
    int getLayoutType() {
        return 2;
    }
}
