// Stand-in for nightonke's BlurLockView as the app had modified it (library not served here): a
// numeric keypad, keys 1 to 9, 0 and delete; each digit key hands its digit to the press listener
// and the delete key calls its onDeletePressed. The view is built in code.
package com.nightonke.blurlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class BlurLockView extends LinearLayout {

    public interface OnPressListener {
        void onNumberPressed(String number);

        void onDeletePressed();
    }

    private static final String DELETE = "\u232B";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"", "0", DELETE}
    };

    private OnPressListener pressListener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] rowKeys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            for (String label : rowKeys) {
                Button key = new Button(context, null, android.R.attr.borderlessButtonStyle);
                key.setText(label);
                key.setTextSize(24);
                if (label.isEmpty()) {
                    key.setEnabled(false);
                } else if (DELETE.equals(label)) {
                    key.setContentDescription("Delete");
                    key.setOnClickListener(v -> {
                        if (pressListener != null) pressListener.onDeletePressed();
                    });
                } else {
                    key.setOnClickListener(v -> {
                        if (pressListener != null) pressListener.onNumberPressed(label);
                    });
                }
                row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPressListener(OnPressListener listener) {
        pressListener = listener;
    }
}
