// Stand-in for philliphsu BottomSheetPickers' DatePickerDialog (library not served here): a bottom
// sheet with an android DatePicker; OK hands the picked date to the OnDateSetListener. The view is
// built in code.
package com.philliphsu.bottomsheetpickers.date;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;

import java.util.Calendar;

public class DatePickerDialog extends BottomSheetPickerDialog {

    public interface OnDateSetListener {
        /** Months count from 0, as in Calendar. */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private Calendar minDate;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    /** The earliest date that can be picked. */
    public void setMinDate(Calendar calendar) {
        minDate = calendar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        DatePicker picker = new DatePicker(context);
        picker.setId(View.generateViewId());
        if (minDate != null) {
            picker.setMinDate(minDate.getTimeInMillis());
        }
        picker.updateDate(year, month, day);

        Button ok = new Button(context, null, android.R.attr.borderlessButtonStyle);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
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
