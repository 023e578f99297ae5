package com.draterel.theme;

import static com.draterel.home.activity.HomeFixtures.idle;
import static com.draterel.home.activity.HomeFixtures.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.application.DrateRelApplication;
import com.draterel.billing.PremiumActivity;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.util.PreferenceStore;
import picker.PhotoPickerActivity;

/**
 * The block-screen themes (ThemeListFragment, ThemeAdapter) opened from MainActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ThemeListFragmentTest {

    /**
     * premiumState is static on DrateRelApplication, so a test that turns premium on would leave
     * it on for later tests; setUp keeps the value and tearDown puts it back.
     */
    private Application context;
    private PreferenceStore prefs;
    private int premiumState;

    @Before
    public void setUp() throws Exception {
        context = Fixtures.fresh();
        prefs = PreferenceStore.getInstance(context);
        premiumState = ReflectionHelpers.getStaticField(DrateRelApplication.class, "premiumState");
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(DrateRelApplication.class, "premiumState", premiumState);
    }

    @Test
    public void proUserSetsACustomImageThroughThePhotoPicker() throws Exception {
        ((DrateRelApplication) context).onPremiumChanged(true);
        MainActivity main = startMain();
        RecyclerView grid = openThemes(main);
        // For a pro user, position 2 (the custom image) opens PhotoPickerActivity for a result
        // instead of applying the theme at once.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The theme and image are stored only when the picker answers RESULT_OK with a data URI;
        // idle() runs the queued main-looper work before the preferences are read.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///data/picked.jpg")));
        idle();
        assertEquals(2, prefs.getInt("block_screen_theme", 0));
        assertEquals("file:///data/picked.jpg", prefs.getString("block_screen_img", null));
        // Only one check mark is shown: the picked position gets it and position 0, the default,
        // loses it.
        assertEquals(View.VISIBLE, check(grid, 2).getVisibility());
        assertEquals(View.GONE, check(grid, 0).getVisibility());
    }

    @Test
    public void storedCustomImageStaysWhenThePickerIsCancelled() throws Exception {
        ((DrateRelApplication) context).onPremiumChanged(true);
        // Stored before the activity starts, so the grid opens with the custom card showing the
        // image and the check.
        prefs.setInt("block_screen_theme", 2);
        prefs.setString("block_screen_img", "file:///data/picked.jpg");
        MainActivity main = startMain();
        RecyclerView grid = openThemes(main);
        assertEquals(View.VISIBLE, check(grid, 2).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card).getVisibility());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled pick has no data; both stored values must stay as they were.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, prefs.getInt("block_screen_theme", 0));
        assertEquals("file:///data/picked.jpg", prefs.getString("block_screen_img", null));
    }

    @Test
    public void freeUserGetsTheGradientsButNotTheLockedThemes() throws Exception {
        // No onPremiumChanged call here, so this runs as a free user.
        MainActivity main = startMain();
        RecyclerView grid = openThemes(main);
        // Position 1 is locked: it shows the pro icon, its click opens PremiumActivity, and the
        // theme stays at 0, the value read when none is stored.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pro_icon).getVisibility());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getInt("block_screen_theme", 0));

        // Position 4 is a gradient, which a free user applies directly.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals(4, prefs.getInt("block_screen_theme", 0));
        assertEquals(View.VISIBLE, check(grid, 4).getVisibility());
        assertEquals(View.GONE, check(grid, 0).getVisibility());
    }

    /**
     * The grid exists only after the action_theme menu item opens it; idle() lets that finish
     * before the lookup.
     */
    private static RecyclerView openThemes(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_theme);
        idle();
        return main.findViewById(R.id.recyclerview);
    }

    private static View check(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check);
    }
}
