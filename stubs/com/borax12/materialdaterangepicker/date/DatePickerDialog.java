// Stand-in for borax12 MaterialDateRangePicker's DatePickerDialog (library not served here): a
// dialog fragment (android.app, shown with Activity.getFragmentManager()) with two tabs, "From"
// and "To", each holding an android DatePicker; OK hands both picked dates to the
// OnDateSetListener. The view is built in code.
package com.borax12.materialdaterangepicker.date;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** Months count from 0, as in Calendar. */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener callback;
    // start and end date as year, month, day
    private final int[] start = new int[3];
    private final int[] end = new int[3];
    private Calendar maxDate;
    private int minYear = -1, maxYear = -1;
    private boolean themeDark;
    private DatePicker startPicker, endPicker;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear,
                                               int dayOfMonth) {
        return newInstance(callback, year, monthOfYear, dayOfMonth, year, monthOfYear, dayOfMonth);
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear,
                                               int dayOfMonth, int yearEnd, int monthOfYearEnd,
                                               int dayOfMonthEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.start[0] = year;
        dialog.start[1] = monthOfYear;
        dialog.start[2] = dayOfMonth;
        dialog.end[0] = yearEnd;
        dialog.end[1] = monthOfYearEnd;
        dialog.end[2] = dayOfMonthEnd;
        return dialog;
    }

    /** The latest date either end can be set to. */
    public void setMaxDate(Calendar calendar) {
        maxDate = calendar;
    }

    /** Only dates from the start of minYear to the end of maxYear can be picked. */
    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            System.arraycopy(savedInstanceState.getIntArray("start"), 0, start, 0, 3);
            System.arraycopy(savedInstanceState.getIntArray("end"), 0, end, 0, 3);
            minYear = savedInstanceState.getInt("min_year");
            maxYear = savedInstanceState.getInt("max_year");
            themeDark = savedInstanceState.getBoolean("theme_dark");
            if (savedInstanceState.containsKey("max_date")) {
                maxDate = Calendar.getInstance();
                maxDate.setTimeInMillis(savedInstanceState.getLong("max_date"));
            }
        }
        setStyle(STYLE_NO_TITLE, themeDark ? android.R.style.Theme_Material_Dialog
                : android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        startPicker = newPicker(context, start);
        endPicker = newPicker(context, end);

        // the attribute set constructor reads the tab indicator layout from the theme
        TabHost tabHost = new TabHost(context, null);
        LinearLayout tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        tabContent.addView(startPicker);
        tabContent.addView(endPicker);
        tabLayout.addView(tabs);
        tabLayout.addView(tabContent);
        tabHost.addView(tabLayout);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("start").setIndicator("From").setContent(startPicker.getId()));
        tabHost.addTab(tabHost.newTabSpec("end").setIndicator("To").setContent(endPicker.getId()));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context, null, android.R.attr.borderlessButtonStyle);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDateSet(this, startPicker.getYear(), startPicker.getMonth(),
                        startPicker.getDayOfMonth(), endPicker.getYear(), endPicker.getMonth(),
                        endPicker.getDayOfMonth());
            }
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(ok);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabHost);
        root.addView(buttons);
        return root;
    }

    private DatePicker newPicker(Context context, int[] date) {
        DatePicker picker = new DatePicker(context);
        picker.setId(View.generateViewId());
        if (minYear != -1) {
            Calendar min = Calendar.getInstance();
            min.set(minYear, Calendar.JANUARY, 1, 0, 0, 0);
            picker.setMinDate(min.getTimeInMillis());
        }
        long max = Long.MAX_VALUE;
        if (maxYear != -1) {
            Calendar yearEnd = Calendar.getInstance();
            yearEnd.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
            max = yearEnd.getTimeInMillis();
        }
        if (maxDate != null) {
            max = Math.min(max, maxDate.getTimeInMillis());
        }
        if (max != Long.MAX_VALUE) {
            picker.setMaxDate(max);
        }
        // the date shown first is moved into the allowed range
        Calendar shown = Calendar.getInstance();
        shown.set(date[0], date[1], date[2]);
        shown.setTimeInMillis(Math.min(Math.max(shown.getTimeInMillis(), picker.getMinDate()), picker.getMaxDate()));
        picker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (startPicker != null) {
            start[0] = startPicker.getYear();
            start[1] = startPicker.getMonth();
            start[2] = startPicker.getDayOfMonth();
            end[0] = endPicker.getYear();
            end[1] = endPicker.getMonth();
            end[2] = endPicker.getDayOfMonth();
        }
        outState.putIntArray("start", start);
        outState.putIntArray("end", end);
        outState.putInt("min_year", minYear);
        outState.putInt("max_year", maxYear);
        outState.putBoolean("theme_dark", themeDark);
        if (maxDate != null) {
            outState.putLong("max_date", maxDate.getTimeInMillis());
        }
    }
}
