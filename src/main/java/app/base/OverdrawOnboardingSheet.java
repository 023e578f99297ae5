/*
 * Bottom sheet for the draw-over-other-apps permission. Its headings show the permission title and
 * a device-specific hint from AppNavigator. Its single button starts the overlay PermissionWatcher
 * and then asks AppNavigator to request the permission. The sheet does not dismiss itself or read
 * any result.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AnalyticsTracker;
import app.util.AppNavigator;
import app.util.PermissionWatcher;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;

public class OverdrawOnboardingSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboard_overdraw, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.allow_overdraw).setOnClickListener(this);
        TextView heading = view.findViewById(R.id.heading);
        heading.setText(R.string.permission_10_overdraw);
        TextView heading1 = view.findViewById(R.id.heading1);
        heading1.setText(AppNavigator.getOverlayPermissionHint(requireContext()));
    }


    @Override
    public void onClick(View view) {
        // Only allow_overdraw is wired to this listener, so no id check is needed; the watcher is
        // started before the request is sent.
        PermissionWatcher.getOverlayInstance(requireContext()).startWatching();
        AppNavigator.requestOverlayPermission(getActivity());
        AnalyticsTracker.logEvent("OVERDRAW_GRANT");
    }

}
