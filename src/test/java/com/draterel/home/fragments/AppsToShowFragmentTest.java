package com.draterel.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.OnboardFixtures;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.applock.InstalledAppsContract;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppsToShowFragmentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = OnboardFixtures.freshApp();
        OnboardFixtures.addApp(context, "com.example.chess", "Chess");
        OnboardFixtures.addApp(context, "com.example.paint", "Paint");
        OnboardFixtures.addApp(context, "com.example.mail", "Mail");
    }

    @Test
    public void parentChangesTheUsableAppsFromTheDashboard() throws Exception {
        // Chess is saved as the only usable app before the dashboard opens.
        PreferenceStore.getInstance(context).commitString("usable_apps", "com.example.chess");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController nav = host.getNavController();
        ((ModeAndProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).onAppsClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.appsToShowFragment, nav.getCurrentDestination().getId());

        Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        // A header, then the saved usable app first, then the others by name.
        OnboardFixtures.waitForRows(list, 4);
        assertEquals("Chess", title(list, 1));
        assertEquals("Mail", title(list, 2));
        // Tapping row 1 unselects Chess, and tapping row 3 selects Paint.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        View save = main.findViewById(R.id.action_next);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Saving writes on the executor, so the stored values are read only after it finishes.
        OnboardFixtures.drain();

        assertEquals("com.example.paint", PreferenceStore.getInstance(context).getString("usable_apps", null));
        // installed_apps' is_visible follows the usable-apps setting, so only Paint is visible.
        assertEquals(new HashSet<>(Arrays.asList("com.example.paint")), visiblePackages());
        // Saving returns the parent to the home screen.
        assertEquals(R.id.homeFragment, nav.getCurrentDestination().getId());
    }

    private HashSet<String> visiblePackages() {
        HashSet<String> visible = new HashSet<>();
        try (Cursor cursor = context.getContentResolver().query(InstalledAppsContract.CONTENT_URI,
                new String[]{"package_name"}, "is_visible = 1", null, null)) {
            while (cursor.moveToNext()) {
                visible.add(cursor.getString(0));
            }
        }
        return visible;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title))
                .getText().toString();
    }
}
