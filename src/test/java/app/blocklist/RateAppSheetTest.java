package app.blocklist;

import static com.draterel.home.activity.HomeFixtures.idle;
import static com.draterel.home.activity.HomeFixtures.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;

import com.draterel.Fixtures;
import com.draterel.home.activity.MainActivity;
import com.draterel.view.FeedbackActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.PreferenceStore;

/**
 * The rating sheet from MainActivity's menu and the feedback it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppSheetTest {

    @Test
    public void writingFeedbackMailsItAndHidesTheRatingForGood() throws Exception {
        Application context = Fixtures.fresh();
        MainActivity main = startMain();
        // On a fresh install the rate item is visible.
        assertTrue(rateShown(main));
        shadowOf(main).clickMenuItem(R.id.action_rate);
        idle();
        // Writing feedback, rather than rating, is the path tested here.
        ShadowDialog.getLatestDialog().findViewById(R.id.write_feedback).performClick();
        idle();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // show_rating_layer is stored as false, so any later MainActivity hides the item.
        assertFalse(PreferenceStore.getInstance(context).getBoolean("show_rating_layer", true));
        assertFalse(rateShown(startMain()));

        // The screen is built from the started intent, so it gets the same extras MainActivity
        // passed.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((EditText) screen.findViewById(R.id.feedback)).setText(" More colours ");
        screen.findViewById(R.id.send).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The spaces around the typed text are trimmed before it goes into the mail.
        assertEquals("More colours", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(screen.isFinishing());
    }

    private static boolean rateShown(MainActivity main) {
        // The menu is built by hand and passed through both callbacks, so the item's visibility
        // reflects whichever one sets it.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_rate).isVisible();
    }
}
