package com.draterel.home.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.draterel.application.DrateRelApplication;
import com.kidzoye.parentalcontrol.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.restriction.AppSettings;

/**
 * Shared steps of the home area's tests: the parent's screen, waiting for its background work
 * and finding views by their text.
 */
public final class HomeFixtures {

    private HomeFixtures() {
    }

    public static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Runs the app executor's queued work, then what it posted to the main thread. */
    public static void idle() throws Exception {
        // Two rounds: main-thread work posted by the executor may queue more executor work, whose
        // result posts back once more. A third hop is not waited for.
        for (int i = 0; i < 2; i++) {
            DrateRelApplication.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screens' loaders work on their own threads: waits until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 250 tries with 20 ms sleeps is about 5 seconds plus idle time before the test fails.
        for (int i = 0; i < 250; i++) {
            idle();
            // A null result counts as not reached.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    public static NavController nav(MainActivity main) {
        return ((NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    /** The fragment of the current destination. */
    public static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The visible view showing exactly this text, or null. */
    public static TextView withText(View view, String text) {
        // Hidden or gone subtrees are skipped, so text on an unseen view is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the full text, spans included, against the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order; the first match wins.
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row or button that shows this text. */
    public static void click(View root, String text) throws Exception {
        View view = withText(root, text);
        // The text must be on screen, since a null view would throw here. The loop climbs to the
        // nearest clickable ancestor, such as a row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Saves a profile with a daily limit of 30 minutes, as the create-profile flow does; packages
     * are "name|type" (type 1 a site).
     */
    public static void saveProfile(Context context, String name, String... packages) throws Exception {
        AppSettings profile = new AppSettings(context);
        profile.setProfileName(name);
        // Joined with commas, for example "news.com|1,com.game|0".
        profile.parseLimits(String.join(",", packages));
        FocusProfile daily = new FocusProfile(false, "1");
        // Every day of the week active.
        Arrays.fill(daily.activeDays, true);
        // 30 min × 60 s × 1000 ms = 1800000 ms, stored as text in this field.
        daily.motivationalText = "1800000";
        BlockConfigStore.getInstance(context).saveRulesAsync(new ArrayList<>(Arrays.asList(daily)), profile);
        // saveRulesAsync works on the executor; idle waits for it and for what it posts back.
        idle();
    }
}
