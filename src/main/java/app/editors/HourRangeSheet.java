/*
 * Bottom sheet with two hour pickers, each limited to 0 through 23 and labelled with hour names
 * from the usage stats query helper. Each picker change stores its value in a byte field and
 * rewrites the header as the to label, a colon, then the from label. Tapping the button dismisses
 * the sheet and then passes both hours to the registered listener, if there is one.
 */
package app.editors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;

import app.util.UsageStatsQuery;

public class HourRangeSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private TextView headerText;

    /**
     * Both start at 0, matching the header text set before any picker moves; the values 0 to 23
     * fit in a byte.
     */
    private byte fromHour, toHour;
    private HourRangeListener listener;
    private String[] labels;

    private void onToHourChanged(NumberPicker picker, int oldVal, int newVal) {
        toHour = (byte) newVal;
        headerText.setText(labels[toHour] + " : " + labels[fromHour]);
    }

    public void setListener(HourRangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.hour_selector, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NumberPicker from = view.findViewById(R.id.from), to = view.findViewById(R.id.to);
        headerText = view.findViewById(R.id.header);
        view.findViewById(R.id.fab).setOnClickListener(this);
        // labels is indexed by hour, so it needs an entry for each of 0 through 23.
        labels = UsageStatsQuery.getInstance(requireContext()).getHourLabels();
        headerText.setText(labels[0] + " : " + labels[0]);
        from.setDisplayedValues(labels);
        to.setDisplayedValues(labels);

        from.setMinValue(0);
        from.setMaxValue(23);

        to.setMinValue(0);
        to.setMaxValue(23);
        from.setOnValueChangedListener((picker, oldVal, newVal) -> onFromHourChanged(picker, oldVal, newVal));
        to.setOnValueChangedListener((picker, oldVal, newVal) -> onToHourChanged(picker, oldVal, newVal));
    }

    private void onFromHourChanged(NumberPicker picker, int oldVal, int newVal) {
        fromHour = (byte) newVal;
        headerText.setText(labels[toHour] + " : " + labels[fromHour]);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the choice is dropped.
        dismiss();
        if (listener != null) {
            listener.onHoursSelected(toHour, fromHour);
        }
    }

    public interface HourRangeListener {
        void onHoursSelected(byte hourStart, byte hourEnd);
    }
}
