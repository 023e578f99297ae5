/*
 * Bottom sheet listing pause options from a PauseOptionsAdapter; it turns the chosen option index
 * into a call on the registered TimeSelectedListener. Option 0 reports a stop with no time, and 1
 * reports the end of the current day by the reset time. Options 2 to 5 report now plus 1, 5, 15 or
 * 30 minutes, and 6 runs a date picker followed by a time picker. Options 1 to 6 need billing
 * enabled; otherwise a message is shown. The sheet dismisses itself after every selection, so the
 * date and time pickers finish after it has closed.
 */
package app.editors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.view.BaseActivity;

import app.blocklist2.PauseOptionsAdapter;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class TimerOptionsSheet extends BottomSheetDialogFragment implements PauseOptionsAdapter.PauseSelectionListener {

    private TimeSelectedListener timeListener;
    /**
     * The host activity and preferences are kept in fields because the date and time callbacks
     * arrive after this sheet has dismissed itself.
     */
    private AppCompatActivity hostActivity;
    private PreferenceStore preferences;

    /**
     * Assumes the host activity is a BaseActivity.
     */
    private void showProRequired() {
        ((BaseActivity) getActivity()).showMessage(R.string.screen_time_pro);
    }

    private boolean isPro(){
        return DrateRelApplication.isBillingEnabled();
    }

    public void setTimeListener(TimeSelectedListener timeListener) {
        this.timeListener = timeListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_all_apps_home, viewGroup, false);
    }

    /**
     * Only year through minute are set, so seconds and milliseconds keep the current time's
     * values. The month goes straight into Calendar.MONTH, which counts from zero, and the result
     * is reported with false.
     */
    private void setDateTime(int year, int month, int day, ViewGroup dialog, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        timeListener.onTimeSelected(false, calendar.getTimeInMillis());
    }

    private void showTimePicker(com.philliphsu.bottomsheetpickers.date.DatePickerDialog dt, int year,int month, int dayOfMonth) {
        com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog timepickerDialog = com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog.newInstance((dialog, hour, minute) ->
                setDateTime(year, month, dayOfMonth, dialog, hour, minute), android.text.format.DateFormat.is24HourFormat(hostActivity));

        timepickerDialog.setThemeDark(preferences.isDarkMode());

        timepickerDialog.show(hostActivity.getSupportFragmentManager(), "datepicker");
    }

    @Override
    public void onOptionSelected(int option) {

        // With no listener set, every option just closes the sheet.
        if (timeListener != null) {
            switch (option) {
                case 0:
                    // The only case that reports true; a zero time goes with it.
                    timeListener.onTimeSelected(true, 0);
                    break;
                case 1:
                    if (isPro()) {
                        // The day ends at the reset time: today's while it is still ahead, else
                        // tomorrow's.
                        ResetTimeFormatter formatter = ResetTimeFormatter.getInstance(requireContext());
                        // Example: with the reset at 04:00 today, choosing this at 02:00 gives
                        // today's 04:00, while choosing it at 10:00 gives the next reset time.
                        long resetTime = formatter.getResetTime();
                        timeListener.onTimeSelected(false, System.currentTimeMillis() < resetTime ? resetTime : formatter.getNextResetTime());
                    } else
                        showProRequired();
                    break;
                case 2:
                    // Example: choosing this at time t reports t plus 60000 ms; the l suffix makes
                    // the arithmetic long.
                    if (isPro())
                        timeListener.onTimeSelected(false, System.currentTimeMillis() + 60 * 1000l);
                    else
                        showProRequired();
                    break;
                case 3:
                    if (isPro())
                        timeListener.onTimeSelected(false, System.currentTimeMillis() + 5 * 60 * 1000l);
                    else 
                        showProRequired();
                    break;
                case 4:
                    if (isPro())
                        timeListener.onTimeSelected(false, System.currentTimeMillis() + 15 * 60 * 1000l);
                    else
                        showProRequired();
                    break;
                case 5:
                    if (isPro())
                        timeListener.onTimeSelected(false, System.currentTimeMillis() + 30 * 60 * 1000l);
                    else
                        showProRequired();
                    break;
           
                case 6:
                    if (isPro()){final Calendar calendar = Calendar.getInstance();
                    com.philliphsu.bottomsheetpickers.date.DatePickerDialog datepickerdialog = com.philliphsu.bottomsheetpickers.date.DatePickerDialog.newInstance((dialog, year, month, dayOfMonth) ->
                            showTimePicker(dialog, year, month, dayOfMonth),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    datepickerdialog.setThemeDark(preferences.isDarkMode());

                    // The minimum date is today, so earlier days cannot be picked.
                    datepickerdialog.setMinDate(calendar);
                    // Shown on the parent fragment manager rather than this sheet's child manager,
                    // so it is not tied to this sheet, which is dismissed right after.
                    datepickerdialog.show(getParentFragmentManager(), "datepicker");}
                    else
                        showProRequired();
                    break;
            }
        }
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity activity = (BaseActivity) getActivity();
        WeakReference<PauseOptionsAdapter.PauseSelectionListener> listener = new WeakReference<>(this);
        // The adapter gets the billing state and a weak reference to this sheet as its selection
        // listener.
        PauseOptionsAdapter adapter = new PauseOptionsAdapter(requireContext(), listener, DrateRelApplication.isBillingEnabled());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        preferences = PreferenceStore.getInstance(requireContext());
        hostActivity = (AppCompatActivity)getActivity();
    }

    /**
     * stopFromChoosingTimer is true only for option 0; the other options pass a point in time in
     * milliseconds.
     */
    public interface TimeSelectedListener {
        void onTimeSelected(boolean stopFromChoosingTimer, long millis);
    }
}
