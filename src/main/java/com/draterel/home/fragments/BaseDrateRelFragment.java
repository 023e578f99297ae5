/*
 * Stores the context and the shared PreferenceStore for subclasses once the view exists. Then,
 * unless DrateRelApplication.getInitState() returns 0, it calls setupContent, which runs
 * onContentEnabled or onContentDisabled depending on DrateRelApplication.isBillingEnabled(). Both
 * hooks do nothing unless a subclass overrides them.
 */
package com.draterel.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.util.PreferenceStore;
import com.draterel.application.DrateRelApplication;

public abstract class BaseDrateRelFragment extends Fragment {

    protected Context context;

    protected PreferenceStore prefs;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = requireContext();
        prefs = PreferenceStore.getInstance(context);

        // With an init state of 0, neither hook runs from onViewCreated.
        if (DrateRelApplication.getInitState() != 0) {
            setupContent();
        }
    }

    protected void setupContent() {
        // Any exception from the billing check or from either hook is swallowed, so a failing hook
        // returns quietly instead of crashing the fragment.
        try {
            if (DrateRelApplication.isBillingEnabled()) {
                onContentEnabled();
            } else {
                onContentDisabled();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    protected void onContentEnabled() {

    }

    protected void onContentDisabled() {

    }


}
