/*
 * Bottom sheet for the usage access permission, built on BottomSheetBase, so tapping outside or
 * swiping down does not dismiss it. Its heading shows a hint from AppNavigator, and the tutorial
 * button opens a fixed link. The allow button starts the usage stats PermissionWatcher and then
 * asks AppNavigator to request access. No button here closes the sheet.
 */
package app.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AnalyticsTracker;
import app.util.AppNavigator;
import app.util.PermissionWatcher;

import com.kidzoye.parentalcontrol.R;

public class UsageAccessOnboardingSheet extends BottomSheetBase implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboard_usage_access, null);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.allow).setOnClickListener(this);
        view.findViewById(R.id.tutorial).setOnClickListener(this);

        TextView heading1 = view.findViewById(R.id.heading1);
        heading1.setText(AppNavigator.getUsageAccessHint(requireContext()));
    }




    @Override
    public void onClick(View view) {
        // The switch has no default branch, so clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.tutorial:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tutorials.example/usage-access"));
                    startActivity(i);
                    AnalyticsTracker.logEvent("USAGE_ACCESS_TUTORIAL");
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "No app found to open the Youtube video", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.allow:
                PermissionWatcher.getUsageStatsInstance(requireContext()).startWatching();
                AppNavigator.requestUsageAccess(getActivity());
                AnalyticsTracker.logEvent("USAGE_ACCESS_GRANT");
                break;
        }
    }

    }
