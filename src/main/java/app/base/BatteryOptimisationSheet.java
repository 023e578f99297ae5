/*
 * Presents the battery optimisation step as a bottom sheet, with a tutorial link, a skip button,
 * and a button that opens the system list of battery optimisation exemptions with request code 3.
 * On return, onActivityResult asks PowerManager whether this package is now exempt. Only then does
 * it notify the fragment set through setModeFragment, dismiss, and log the outcome. Unlike the
 * accessibility sheet, skipping stores no preference and only dismisses.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.util.AnalyticsTracker;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.ModeAndProfileFragment;

public class BatteryOptimisationSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Notified once the exemption is confirmed; when null, confirmation only dismisses the sheet.
     */
    private ModeAndProfileFragment modeFragment;

    public void setModeFragment(ModeAndProfileFragment modeFragment) {
        this.modeFragment = modeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboard_optimisation, null);

        view.findViewById(R.id.allow_overdraw).setOnClickListener(this);
        view.findViewById(R.id.tutorial).setOnClickListener(this);

        view.findViewById(R.id.skip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("BATTERY_OPTIMISE_VIEW");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.skip:
                dismiss();
                break;
            case R.id.tutorial:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Build.MANUFACTURER.toLowerCase().equals("samsung") ? "https://tutorials.example/optimisation-samsung" : "https://tutorials.example/optimisation"));
                    startActivity(i);
                    AnalyticsTracker.logEvent("OPTIMISE_TUTORIAL");
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "No app found to open the Youtube video", Toast.LENGTH_SHORT).show();
                }
                break;
            // Any click other than skip and tutorial lands here, which in this layout is the
            // allow_overdraw button.
            default:
                try {
                    startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 3);
                    AnalyticsTracker.logEvent("OPTIMISE_DISABLE");
                    // For example, on a device whose manufacturer is "Xiaomi" this logs
                    // OPTIMISE_DISABLE_XIAOMI.
                    AnalyticsTracker.logEvent("OPTIMISE_DISABLE_" + Build.MANUFACTURER.toUpperCase());
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "Battery optimisation settings not available on this device", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PowerManager is fetched for every result. The exemption check runs only for request
        // code 3, because the && tests the code first and short-circuits.
        PowerManager mPowerManager = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
        // Exemption is read from the system rather than from resultCode, so coming back without
        // exempting the app keeps the sheet open for another try.
        if (requestCode == 3 && mPowerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName())) {
            if (modeFragment != null)
                modeFragment.onPermissionGranted();
            dismiss();
            AnalyticsTracker.logEvent("OPTIMISE_DISABLED");
            AnalyticsTracker.logEvent("OPTIMISE_DISABLED_" + Build.MANUFACTURER.toUpperCase());
        }
    }

}
