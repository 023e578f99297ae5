package com.draterel.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.OnboardFixtures;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.PreferenceStore;

/**
 * The child's home screen lists only the apps the parent allowed and asks for the parent password
 * before opening the parent screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = OnboardFixtures.freshApp();
        Fixtures.installApp("com.example.paint", "Paint");
        Fixtures.installApp("com.example.chess", "Chess");
        Fixtures.installApp("com.example.mail", "Mail");
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // com.example.gone is allowed but not installed, and Mail is installed but not allowed.
        // Neither may show up.
        prefs.commitString("usable_apps", "com.example.paint,com.example.chess,com.example.gone");
        prefs.commitString("lock_mode_password", "427");
    }

    @Test
    public void launcherListsUsableAppsAndParentPasswordOpensParentScreen() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = launcher.findViewById(R.id.recyclerview);
        // The list creates its view holders only after a measure and layout pass.
        layout(list);
        // Only the picked apps that are installed, by name; Mail was not picked.
        assertEquals(2, list.getAdapter().getItemCount());
        // The apps are sorted by name: Chess before Paint.
        assertEquals("Chess", title(list, 0));
        assertEquals("Paint", title(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row starts that app's package.
        assertEquals("com.example.chess", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        enterParentPassword(launcher, "427");
        Intent parent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), parent.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordKeepsTheChildOut() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // "4270" only begins with the stored "427". A longer entry must still be refused.
        enterParentPassword(launcher, "4270");
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(context.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // Back does not leave the child's home screen.
        launcher.onBackPressed();
        assertEquals(false, launcher.isFinishing());
    }

    @Test
    public void searchNarrowsTheList() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.search_edit)).setText("pai");
        RecyclerView list = launcher.findViewById(R.id.recyclerview);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Paint", title(list, 0));
    }

    private static void enterParentPassword(SearchActivity launcher, String password) {
        launcher.findViewById(R.id.parent_mode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password field is found by walking the dialog's views instead of by an id.
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is run until idle, so whatever the OK click posts, the start or the toast,
        // has happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(RecyclerView list) {
        // An exact 480 × 800 size gives the rows room to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title))
                .getText().toString();
    }
}
