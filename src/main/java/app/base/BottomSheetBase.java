package app.base;

import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetBase extends BottomSheetDialogFragment {


    @Override
    public void P1(Bundle saveInstanceState) {
        super.P1(saveInstanceState);
        try {
            // Taps outside the sheet no longer close it
            z3().getWindow().getDecorView().findViewById(dev.doubledot.doki.R.id.touch_outside).setOnClickListener(null);
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from(
                    z3().getWindow().getDecorView().findViewById(dev.doubledot.doki.R.id.design_bottom_sheet));
            mBehavior.I0(false);
        } catch (Exception e) {
        }
    }
}
