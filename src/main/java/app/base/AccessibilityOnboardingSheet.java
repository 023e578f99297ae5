/*
 * Presents the accessibility permission step as a bottom sheet, choosing a Samsung-specific layout
 * by manufacturer, and sends the user to the system accessibility settings, to a tutorial link, or
 * past the step. setModeFragment should be called before the sheet is shown: onCreateView reads
 * fromSettings once to pick the heading text, and onActivityResult notifies the stored fragment.
 * The settings screen is launched with request code 7. onActivityResult acts on that code only
 * once the accessibility service reports as enabled, so returning without enabling it leaves the
 * sheet open.
 */
package app.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AnalyticsTracker;
import app.util.AppNavigator;
import app.util.PreferenceStore;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.ModeAndProfileFragment;

public class AccessibilityOnboardingSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private PreferenceStore prefs;
    /**
     * When true, the third heading asks the user to re-enable the permission instead of showing
     * its default text.
     */
    private boolean fromSettings;
    private ModeAndProfileFragment modeFragment;

    public void setModeFragment(ModeAndProfileFragment modeFragment, boolean fromSettings) {
        this.modeFragment = modeFragment;
        this.fromSettings = fromSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            view = inflater.inflate(R.layout.onboard_accessibility_samsung, null);
        } else {
            view = inflater.inflate(R.layout.onboard_accessibility, null);
        }
        if (fromSettings) {
            TextView heading3 = view.findViewById(R.id.heading3);
            heading3.setText(R.string.renable_hit);
        }
        view.findViewById(R.id.allow_overdraw).setOnClickListener(this);
        view.findViewById(R.id.tutorial).setOnClickListener(this);
        view.findViewById(R.id.skip).setVisibility(View.VISIBLE);
        view.findViewById(R.id.skip).setOnClickListener(this);
        // Prefs is assigned here and read only in onClick, which can fire only after this view
        // exists.
        prefs = PreferenceStore.getInstance(requireContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("ACCESS_PERMISSION_VIEW");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                prefs.setBoolean("ACCESSIBILITY_SKIPPED", true);
                dismiss();

                AnalyticsTracker.logEvent("Y_ACC_PERM_SKIP");
                break;
            case R.id.tutorial:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Build.MANUFACTURER.toLowerCase().equals("samsung") ? "https://tutorials.example/accessibility-samsung" : "https://tutorials.example/accessibility"));
                    startActivity(i);
                    AnalyticsTracker.logEvent("ACCESSIBILITY_TUTORIAL");
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "No app found to open the Youtube video", Toast.LENGTH_SHORT).show();
                }
                break;
            // The allow button lands here, since it is the only other view given this listener.
            default:
                try {
                    startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 7);
                    AnalyticsTracker.logEvent("M_ACC_PERM_GRANT");
                    // The manufacturer is upper-cased, so "Samsung" and "samsung" both log as
                    // M_ACC_GRANT_SAMSUNG.
                    AnalyticsTracker.logEvent("M_ACC_GRANT_" + Build.MANUFACTURER.toUpperCase());
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "Accessibility feature not available on this device", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not consulted; the live service state decides instead.
        if (requestCode == 7 && AppNavigator.isAccessibilityServiceEnabled(requireContext())) {

            // modeFragment is null when setModeFragment was never called, and the sheet then only
            // dismisses.
            if (modeFragment != null)
                modeFragment.onPermissionGranted();

            dismiss();
            AnalyticsTracker.logEvent("M_ACC_PERM_GRANTED");
            AnalyticsTracker.logEvent("M_ACC_GRANTED_" + Build.MANUFACTURER.toUpperCase());
        }
    }

}
