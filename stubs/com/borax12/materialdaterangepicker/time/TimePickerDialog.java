// Stand-in for borax12 MaterialDateRangePicker's TimePickerDialog (library not served here): a
// dialog fragment (android.app, shown with Activity.getFragmentManager()) with two tabs, "Start"
// and "End", in a TabHost with the id range_tabHost, each holding a RadialPickerLayout; OK hands
// both picked times to the OnTimeSetListener. The view is built in code.
package com.borax12.materialdaterangepicker.time;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener callback;
    private int startHour, startMinute, endHour, endMinute;
    private boolean is24HourMode;
    private boolean themeDark;
    private RadialPickerLayout startPicker, endPicker;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.initialize(callback, hourOfDay, minute, is24HourMode);
        return dialog;
    }

    /** Both ends start at the given time. */
    public void initialize(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        this.callback = callback;
        startHour = endHour = hourOfDay;
        startMinute = endMinute = minute;
        this.is24HourMode = is24HourMode;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            int[] times = savedInstanceState.getIntArray("times");
            startHour = times[0];
            startMinute = times[1];
            endHour = times[2];
            endMinute = times[3];
            is24HourMode = savedInstanceState.getBoolean("is_24_hour");
            themeDark = savedInstanceState.getBoolean("theme_dark");
        }
        setStyle(STYLE_NO_TITLE, themeDark ? android.R.style.Theme_Material_Dialog
                : android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        startPicker = new RadialPickerLayout(context);
        startPicker.setId(View.generateViewId());
        startPicker.initialize(startHour, startMinute, is24HourMode);
        endPicker = new RadialPickerLayout(context);
        endPicker.setId(View.generateViewId());
        endPicker.initialize(endHour, endMinute, is24HourMode);

        // the attribute set constructor reads the tab indicator layout from the theme
        TabHost tabHost = new TabHost(context, null);
        // range_tabHost is the library's id name; it is declared among the app's ids
        tabHost.setId(context.getResources().getIdentifier("range_tabHost", "id", context.getPackageName()));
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
        tabHost.addTab(tabHost.newTabSpec("start").setIndicator("Start").setContent(startPicker.getId()));
        tabHost.addTab(tabHost.newTabSpec("end").setIndicator("End").setContent(endPicker.getId()));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context, null, android.R.attr.borderlessButtonStyle);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (callback != null) {
                callback.onTimeSet(startPicker, startPicker.getHours(), startPicker.getMinutes(),
                        endPicker.getHours(), endPicker.getMinutes());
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (startPicker != null) {
            startHour = startPicker.getHours();
            startMinute = startPicker.getMinutes();
            endHour = endPicker.getHours();
            endMinute = endPicker.getMinutes();
        }
        outState.putIntArray("times", new int[]{startHour, startMinute, endHour, endMinute});
        outState.putBoolean("is_24_hour", is24HourMode);
        outState.putBoolean("theme_dark", themeDark);
    }
}
