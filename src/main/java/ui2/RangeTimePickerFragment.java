/*
 * Subclasses the library's range time picker dialog only to recolour the titles of its two tabs
 * after the base class builds the view.
 */
package ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.kidzoye.parentalcontrol.R;

public class RangeTimePickerFragment extends TimePickerDialog {

    public static TimePickerDialog newInstance(TimePickerDialog.OnTimeSetListener callback,
                                               int hourOfDay, int minute, boolean use24HourMode) {
        // Creates this subclass rather than the base class so the onCreateView below runs. The
        // arguments are handed to initialize unchanged.
        TimePickerDialog ret = new RangeTimePickerFragment();
        ret.initialize(callback, hourOfDay, minute, use24HourMode);
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The tab host exists only after the base class has inflated its layout, so recolouring
        // has to follow this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TabHost tabs = view.findViewById(R.id.range_tabHost);
        // Each title is found by the platform title id inside child 0 and child 1 of the tab
        // widget; both get the same primary text colour, resolved against the current activity.
        TextView tab1 = tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
        TextView tab2 = tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
        return view;
    }
}
