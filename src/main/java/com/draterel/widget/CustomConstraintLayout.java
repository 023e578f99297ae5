/*
 * Lets a caller react to the Back key on this layout through a single listener, without consuming
 * the key. The listener fires for every Back key event, press and release alike, and the event is
 * then dispatched normally.
 */
package com.draterel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class CustomConstraintLayout extends ConstraintLayout {
    private BackKeyListener keyListener;


    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            keyListener.onBackPressed();
        return super.dispatchKeyEvent(event);
    }

    public void setKeyListener(BackKeyListener listener) {
        keyListener = listener;
    }

    public interface BackKeyListener {
        void onBackPressed();
    }
}
