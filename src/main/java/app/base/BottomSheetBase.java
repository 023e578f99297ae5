/*
 * Base bottom sheet that, once its activity is created, stops taps outside and swiping down from
 * dismissing the dialog; subclasses inherit this.
 */
package app.base;

import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;

public class BottomSheetBase extends BottomSheetDialogFragment {


    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // Any failure, such as a null dialog or a missing sheet view, is swallowed, and the
        // default dismissable behaviour remains.
        try {
            // Taps outside the sheet no longer close it
            getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside).setOnClickListener(null);
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from(
                    getDialog().getWindow().getDecorView().findViewById(R.id.design_bottom_sheet));
            mBehavior.setHideable(false);
        } catch (Exception e) {
        }
    }
}
