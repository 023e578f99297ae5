/*
 * Bottom sheet asking the user to pick this app as the home launcher. Close stores
 * SHOW_LAUNCHER_DIALOG as false and dismisses. Allow registers SearchActivity as the launcher
 * activity through AppRepository, then opens the system home settings with request code 10 and
 * leaves the sheet open.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.AnalyticsTracker;
import app.util.AppRepository;
import app.util.PreferenceStore;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;
import com.draterel.launcher.activities.SearchActivity;

public class LauncherOnboardingSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboard_launcher, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.allow).setOnClickListener(this);
        // Both buttons share onClick, which tells them apart only by whether the id is close.
        view.findViewById(R.id.close).setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.setScreen(getActivity(), "SetLauncherPermission");
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.close) {
            AnalyticsTracker.logEvent("SET_LAUNCHER_CLOSE");
            PreferenceStore.getInstance(requireContext()).setBoolean("SHOW_LAUNCHER_DIALOG", false);
            dismiss();
        } else {
            AnalyticsTracker.logEvent("SET_LAUNCHER_CLICK");

            // Any view other than close takes this path, and the launcher activity is recorded
            // before the home settings screen opens.
            AppRepository.getInstance(requireContext()).setLauncherActivity(SearchActivity.class, getActivity().getApplicationContext());
            startActivityForResult(new Intent(Settings.ACTION_HOME_SETTINGS), 10);
        }
    }

}
