// Stand-in for philliphsu BottomSheetPickers' BottomSheetPickerDialog (library not served here):
// the bottom sheet the pickers are shown in, with a light or a dark theme.
package com.philliphsu.bottomsheetpickers;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BottomSheetPickerDialog extends BottomSheetDialogFragment {

    private boolean themeDark;

    /** Takes effect when the sheet is shown. */
    public void setThemeDark(boolean dark) {
        themeDark = dark;
    }

    @Override
    public int getTheme() {
        return themeDark ? com.google.android.material.R.style.Theme_MaterialComponents_BottomSheetDialog
                : com.google.android.material.R.style.Theme_MaterialComponents_Light_BottomSheetDialog;
    }
}
