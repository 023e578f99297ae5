/*
 * Edits the profile name of an AppSettings passed in the activity intent's "installed_app" extra.
 * onViewCreated connects the activity's next and save views to onClick and fills the text field
 * from the extra. With no extra, it starts from a new AppSettings and hides save. Save stores the
 * rules and finishes the activity; next writes the renamed object back into the intent and moves
 * to the apps screen. A typed name is accepted only if it is non-empty and either unchanged or not
 * yet used by any rule.
 */
package com.draterel.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.navigation.fragment.NavHostFragment;

import app.applock.BlockConfigStore;
import app.util.AnalyticsTracker;
import com.kidzoye.parentalcontrol.R;
import com.draterel.home.activity.MainActivity;
import app.restriction.AppSettings;

public class ProfileNameDialog extends BaseDrateRelFragment implements View.OnClickListener {


    private AppSettings installedApp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_name_popup, null);
    }

    @Override
    public void onClick(View v) {

        Activity activity = getActivity();
        // A click that reaches this fragment once it has left the screen is ignored.
        if (activity == null || !isAdded()) {
            // getView() below is only reached while the fragment is still added.
            return;
        }
        EditText subheading = getView().findViewById(R.id.subheading);
        String profileName = subheading.getText().toString();
        switch (v.getId()) {

            case R.id.save:
                // Worked cases with current name "Home": typing "Home" is accepted; "School" with
                // 0 rules is accepted; "School" with 3 rules keeps "Home", but the rules are still
                // saved and the activity still closes.
                if (!TextUtils.isEmpty(profileName) && (profileName.equals(installedApp.profileName)
                        || BlockConfigStore.getInstance(getActivity()).countRulesForProfile(profileName) == 0)) {
                    installedApp.profileName = profileName;
                }
                // The Save button is hidden when there is no extra, so the plain AppSettings made in
                // onViewCreated never reaches this point.
                BlockConfigStore.getInstance(requireContext()).saveRulesAsync(installedApp.profiles, installedApp);
                activity.finish();
                break;

            case R.id.next:
                // Unlike save, a rejected name here does nothing: there is no navigation and the
                // stored name stays.
                if (!TextUtils.isEmpty(profileName) && (profileName.equals(installedApp.profileName)
                        || BlockConfigStore.getInstance(getActivity()).countRulesForProfile(profileName) == 0)) {
                    AnalyticsTracker.logEventWithLabel(MainActivity.class.getSimpleName(), "SAVE_PROFILE");
                    installedApp.profileName = profileName;
                    // Writes the renamed settings back into the activity intent, so later reads of
                    // the "installed_app" extra get the new name.
                    getActivity().getIntent().putExtra("installed_app", installedApp);
                    NavHostFragment.findNavController(this).navigate(R.id.appsFragment);
                }
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // next and save are found in the activity's layout rather than in this fragment's view.
        View next = getActivity().findViewById(R.id.next);
        next.setOnClickListener(this);

        View save = getActivity().findViewById(R.id.save);
        save.setOnClickListener(this);


        EditText subheading = view.findViewById(R.id.subheading);
        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null && extras.containsKey("installed_app")) {
            // Existing-profile path: the field starts with the stored name, which the accept check
            // in onClick compares against.
            installedApp = extras.getParcelable("installed_app");
            subheading.setText(installedApp.profileName);

        } else {
            installedApp = new AppSettings();
            // New-profile path: only next is offered, so a fresh AppSettings can move forward but
            // cannot be saved from here.
            save.setVisibility(View.GONE);
        }

    }


}
