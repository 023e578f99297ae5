package com.draterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;
import app.applock.UsageContract;

@RunWith(RobolectricTestRunner.class)
public class BackUpRestoreActivityTest {

    /**
     * Commas, quotes, backslashes and a newline must survive the CSV export and import unchanged.
     */
    private static final String NAME = "Draw, \"Paint\" & C:\\Art\\";
    private static final String MESSAGE = "Back to \"homework\",\nplease \\o/";

    private Context context;
    private ShadowContentResolver resolver;
    private BackUpRestoreActivity activity;

    @Before
    public void setUp() throws Exception {
        context = OnboardFixtures.freshApp();
        resolver = shadowOf(context.getContentResolver());
        // The export and import run where they are started, so each ends before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears the tables so the snapshots hold only this test's rows.
        for (Uri table : new Uri[]{InstalledAppsContract.CONTENT_URI, ProfileContract.profileConfigsUri, UsageContract.usageUri}) {
            context.getContentResolver().delete(table, null, null);
        }
        activity = Robolectric.buildActivity(BackUpRestoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportSharesTheThreeTablesAndImportBringsThemBack() {
        addRows();
        String before = snapshot();

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The export is the first file of this test's media store.
        Uri exported = Uri.parse("content://media/external/file/1");
        resolver.registerOutputStream(exported, file);
        tapPreference(0);
        assertEquals(context.getString(R.string.data_extracted, "Downloads"), snackbarText());
        // The snackbar action shares the exported file through a chooser.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(exported, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/csv", share.getType());

        for (Uri table : new Uri[]{InstalledAppsContract.CONTENT_URI, ProfileContract.profileConfigsUri, UsageContract.usageUri}) {
            context.getContentResolver().delete(table, null, null);
        }
        // Shows the tables really were emptied, so the equality after import means something.
        assertNotEquals(before, snapshot());
        importFile(file.toString());

        assertEquals(context.getString(R.string.restore_completed), ShadowToast.getTextOfLatestToast());
        // Same rows in the same order; ids are left out of the comparison.
        assertEquals(before, snapshot());
    }

    @Test
    public void shortRowInAFileIsReportedAndKeepsTheRules() {
        addRows();
        String before = snapshot();
        // This file must fail to import, and the rows already stored must stay as they were.
        importFile("Package,Name\n"
                + "SF---------------SF-----------------SF\n"
                + "Package,Config\n"
                + "com.example.paint,2,1\n");
        assertEquals(context.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, snapshot());
    }

    @Test
    public void unterminatedQuoteIsReported() {
        // A quote opened and never closed before the end of the file.
        importFile("Package,Name\n\"com.example.paint,Paint\n");
        assertEquals(context.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
    }

    private void importFile(String csv) {
        Uri picked = Uri.parse("content://downloads/backup.csv");
        resolver.registerInputStream(picked, new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
        tapPreference(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picked file as the result of the pick intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the screen: 0 export, 1 import. */
    private void tapPreference(int position) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frame);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbarText() {
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return ((android.widget.TextView) text).getText().toString();
    }

    private void addRows() {
        ContentValues app = new ContentValues();
        app.put("package_name", "com.example.paint");
        app.put("app_name", NAME);
        app.put("time_in_forground", 3600000L);
        app.put("total_launches", 12);
        app.put("start_time", 1700000000000L);
        app.put("end_time", 1700003600000L);
        app.put("hourly_time_in_forground", 60000);
        app.put("hourly_total_launches", 2);
        app.put("pinned", 1);
        app.put("type", 0);
        app.put("uninstalled", 0);
        context.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, app);

        ContentValues rule = new ContentValues();
        rule.put("package_name", "com.example.paint");
        rule.put("config", "2");
        rule.put("enabled", 1);
        rule.put("block_notification", 0);
        rule.put("block_launch", 1);
        for (String day : new String[]{"", "1", "2", "3", "4", "5", "6"}) {
            rule.put("time_allowed" + day, 1800000);
        }
        rule.put("profile", 1);
        rule.put("type", 0);
        rule.put("motivational_text", MESSAGE);
        rule.put("config_name", "School, days");
        rule.put("total_time", 0);
        rule.put("combine_usage", 0);
        rule.put("add_newly_installed_apps", 0);
        rule.put("hide_pause_button", 1);
        rule.put("white_listed_package", "com.example.mail,com.example.maps");
        rule.put("additional_config", "{\"a\":1}");
        // paused_until is stored as a string.
        rule.put("paused_until", "0");
        context.getContentResolver().insert(ProfileContract.profileConfigsUri, rule);

        for (long at : new long[]{1700000000000L, 1700000600000L}) {
            ContentValues usage = new ContentValues();
            usage.put("package_name", "com.example.paint");
            usage.put("time_spent_on", at);
            usage.put("time_in_forground", 300000);
            context.getContentResolver().insert(UsageContract.usageUri, usage);
        }
    }

    /** The three tables' rows without their ids. */
    private String snapshot() {
        StringBuilder out = new StringBuilder();
        for (Uri table : new Uri[]{InstalledAppsContract.CONTENT_URI, ProfileContract.profileConfigsUri, UsageContract.usageUri}) {
            // Ordered by package and id, so equal tables give equal snapshots.
            try (Cursor cursor = context.getContentResolver().query(table, null, null, null, "package_name, _id")) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Ids are skipped because imported rows get new ones.
                        if (!"_id".equals(cursor.getColumnName(i))) {
                            out.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(';');
                        }
                    }
                    out.append('\n');
                }
            }
        }
        return out.toString();
    }
}
