package com.draterel.about;

import static com.draterel.home.activity.HomeFixtures.idle;
import static com.draterel.home.activity.HomeFixtures.nav;
import static com.draterel.home.activity.HomeFixtures.startMain;
import static com.draterel.home.activity.HomeFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.draterel.Fixtures;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void menuOpensTheAboutPageWithVersionAndCopyright() throws Exception {
        Fixtures.fresh();
        MainActivity main = startMain();
        // The destination and texts are read only after idle(), once the menu click's work has
        // run.
        shadowOf(main).clickMenuItem(R.id.action_about);
        idle();
        assertEquals(R.id.aboutFragment, nav(main).getCurrentDestination().getId());
        View page = main.findViewById(R.id.nav_host_fragment);
        assertNotNull(withText(page, main.getString(R.string.about_app)));
        // The expected text is built from the installed package's versionName, not fixed in the
        // test.
        assertNotNull(withText(page, "Version " + main.getPackageManager()
                .getPackageInfo(main.getPackageName(), 0).versionName));
        // The year comes from the current calendar, as the page is expected to show it.
        assertNotNull(withText(page, "Copyright © " + Calendar.getInstance().get(Calendar.YEAR)));
    }
}
