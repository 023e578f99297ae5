package com.draterel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.draterel.application.DrateRelApplication;
import com.draterel.application.StartFixtures;
import com.draterel.billing.PremiumActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
    }

    private DrateRelApplication app;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        app = StartFixtures.firstStart();
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StartFixtures.finish();
    }

    /** An app with a rule of its own (not one inside a named profile). */
    private void block(String packageName, String profile) {
        ContentValues app = new ContentValues();
        app.put("package_name", packageName);
        app.put("type", 0);
        this.app.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, app);
        ContentValues rule = new ContentValues();
        rule.put("package_name", packageName);
        rule.put("type", "1");
        rule.put("enabled", 1);
        rule.put("block_launch", 1);
        rule.put("profile", profile);
        this.app.getContentResolver().insert(ProfileContract.profileConfigsUri, rule);
    }

    @Test
    public void aFreeUserBlocksAtMostFiveAppsOneByOne() {
        // The rule inside the "Work" profile does not count, so four rules of their own stay under
        // the limit of five.
        for (int i = 1; i <= 4; i++) block("com.example.app" + i, null);
        block("com.example.work", "Work");
        assertFalse(screen.isBlockLimitReached(0));

        // The fifth rule of its own reaches the limit for argument 0; argument 1 still gives false
        // with the same rules.
        block("com.example.app5", null);
        assertTrue(screen.isBlockLimitReached(0));
        assertFalse(screen.isBlockLimitReached(1));
    }

    @Test
    public void aPremiumUserHasNoBlockLimit() {
        for (int i = 1; i <= 5; i++) block("com.example.app" + i, null);
        // Premium lifts the limit even with five rules already stored.
        app.onPremiumChanged(true);
        assertFalse(screen.isBlockLimitReached(0));
    }

    @Test
    public void askingForProTellsWhyAndOpensThePremiumScreen() {
        screen.showProRequired(R.string.screen_time_pro);
        // The toast is posted to the main looper, so it is idled before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.screen_time_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
