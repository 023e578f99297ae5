/*
 * Bottom sheet that stays open until its single button is pressed. Pressing it dismisses the
 * sheet, logs the exit and finishes the host activity.
 */
package app.blocklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.kidzoye.parentalcontrol.R;

import app.util.AnalyticsTracker;

public class TapToExitSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.btm_sht_ext, container, false);
        bindExitButton(view);
        return view;
    }

    private void bindExitButton(View view) {
        // The exit button uses the go_pro id from the layout, and onClick checks for that same id.
        MaterialButton exitButton = view.findViewById(R.id.go_pro);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_pro) {
            dismiss();
            AnalyticsTracker.logEventWithLabel("TapToExitFragment", "TAP TO EXIT");
            // Finishing the host activity closes the screen behind the sheet as well.
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the touch_outside listener stops taps outside the sheet from dismissing it, and
        // setHideable(false) stops it being swiped away. Any failure in finding the dialog or
        // these views is swallowed, which leaves the default behaviour.
        try {
            getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside).setOnClickListener(null);
            BottomSheetBehavior.from(getDialog().getWindow().getDecorView().findViewById(R.id.design_bottom_sheet)).setHideable(false);
        } catch (Exception ignored) {
        }
    }
}
