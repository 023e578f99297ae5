// Stand-in for philliphsu BottomSheetPickers' BottomSheetTimePickerDialog (library not served
// here): the base of the time picker sheets, with the listener that receives the picked time.
package com.philliphsu.bottomsheetpickers.time;

import android.view.ViewGroup;

import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;

public abstract class BottomSheetTimePickerDialog extends BottomSheetPickerDialog {

    public interface OnTimeSetListener {
        /** viewGroup is the view the time was picked in. */
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }
}
