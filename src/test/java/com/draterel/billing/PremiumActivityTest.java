package com.draterel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.application.DrateRelApplication;
import com.draterel.application.StartFixtures;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @After
    public void tearDown() throws Exception {
        StartFixtures.finish();
    }

    @Test
    public void withoutPlayTheUserSeesNoPlansAndStaysUnpaid() throws Exception {
        DrateRelApplication app = StartFixtures.firstStart();
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Lets billing's failed connection reach the screen before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.pro_confirmation), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.pro_features), ((TextView) screen.findViewById(R.id.heading3)).getText().toString());
        // With no plans loaded, the list never gets an adapter.
        assertNull(((RecyclerView) screen.findViewById(R.id.plans_rv)).getAdapter());

        screen.findViewById(R.id.subscribe_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Subscribe with no plans starts nothing and leaves the screen open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertFalse(DrateRelApplication.isProUser());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Going back without buying reports RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
