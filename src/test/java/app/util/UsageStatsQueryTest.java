package app.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.applock.DataFixtures;
import app.applock.InstalledAppsContract;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsQueryTest {

    private Context context;
    private UsageStatsQuery query;

    @Before
    public void setUp() throws Exception {
        context = DataFixtures.freshApp();
        query = UsageStatsQuery.getInstance(context);
    }

    // The apps and sites lists: installed rows of one type without the phone's own row, the
    // chosen packages first (a name with a quote included), then by name; a search narrows it.
    @Test
    public void listFilterAndOrderTakeTheirValuesSafely() {
        add("com.b", "Beta", 0, 0);
        add("com.a", "Alpha", 0, 0);
        add("it's.app", "Zed", 0, 0);
        add("com.gone", "Gone", 0, 1);
        add("com.draterel.phone", "Screen Time", 0, 0);
        add("news.com", "news.com", 1, 0);

        assertEquals("[it's.app, com.a, com.b]", packages(query.getFilter(), new String[]{"0"},
                UsageStatsQuery.buildOrderBy(Collections.singleton("it's.app"))));
        assertEquals("[com.b]", packages(query.getActiveFilter(), new String[]{"0", "%et%"},
                UsageStatsQuery.buildOrderBy(null)));
        assertEquals("[news.com]", packages(query.getFilter(), new String[]{"1"}, null));
    }

    // The report's hour axis starts at the reset hour of the settings.
    @Test
    public void hourLabelsStartAtTheResetHour() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("reset_time", "4:00").commit();
        ResetTimeFormatter.reset();
        String[] labels = query.getResetHourLabels();
        assertEquals("04", labels[0]);
        assertEquals("03", labels[23]);
    }

    private void add(String packageName, String name, int type, int uninstalled) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_name", name);
        values.put("type", type);
        values.put("uninstalled", uninstalled);
        context.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, values);
    }

    private String packages(String selection, String[] args, String order) {
        Cursor cursor = context.getContentResolver().query(InstalledAppsContract.CONTENT_URI,
                query.getColumns(), selection, args, order);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("package_name")));
        }
        cursor.close();
        return names.toString();
    }
}
