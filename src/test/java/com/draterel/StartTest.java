package com.draterel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.draterel.splash.activity.SplashScreen;
import com.kidzoye.parentalcontrol.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsFirstOnboardingPage() {
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println(text);
        // The first onboarding page: the apps shown to the child.
        assertTrue(text.toString().startsWith(activity.getString(R.string.hint_visible_to_kid) + "\n"));
    }

    private static void collect(View view, StringBuilder out) {
        // Only what is on the screen: views of pages kept off screen are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty texts add no line, so the first line is the first non-empty text on screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // The tree is walked depth-first in child order, so the lines follow the view order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
