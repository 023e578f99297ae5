// Stand-in for philliphsu BottomSheetPickers' NumberPadTimePickerDialog (library not served here):
// a bottom sheet in which a time is picked, here with an android TimePicker in 12 or 24 hour mode;
// OK hands the picked time to the OnTimeSetListener. The view is built in code.
package com.philliphsu.bottomsheetpickers.time.numberpad;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

public class NumberPadTimePickerDialog extends BottomSheetTimePickerDialog {

    private OnTimeSetListener listener;
    private boolean is24HourMode;

    public static NumberPadTimePickerDialog newInstance(OnTimeSetListener listener, boolean is24HourMode) {
        NumberPadTimePickerDialog dialog = new NumberPadTimePickerDialog();
        dialog.listener = listener;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        TimePicker picker = new TimePicker(context);
        picker.setId(View.generateViewId());
        picker.setIs24HourView(is24HourMode);

        Button ok = new Button(context, null, android.R.attr.borderlessButtonStyle);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (listener != null) {
                // the Integer getters are the ones of API level 21, the app's minimum
                listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
            }
            dismiss();
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.END);
        root.addView(picker);
        root.addView(ok);
        return root;
    }
}
