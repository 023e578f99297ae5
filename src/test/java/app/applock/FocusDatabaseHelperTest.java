package app.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draterel.database.FocusedContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusDatabaseHelperTest {

    // A version 8 database (per-app limits still in installed_apps) opens at the current version:
    // the tables made during the upgrade already have their later columns, and the old limits,
    // schedules and running keep-away periods become profile_configs rows.
    @Test
    public void version8DatabaseIsUpgradedAndItsLimitsMoved() throws Exception {
        // resetApp and not freshApp: the old database has to be written before any provider opens
        // it.
        Context context = DataFixtures.resetApp();
        long keepAwayEnd = System.currentTimeMillis() + 3_600_000;
        SQLiteDatabase old = context.openOrCreateDatabase("Kidzoye-focus.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE installed_apps (_id INTEGER PRIMARY KEY, package_name TEXT, app_name TEXT,"
                + " is_visible INTEGER default 0, time_in_forground INTEGER, start_time INTEGER, end_time INTEGER,"
                + " focus_enabled INTEGER, time_allowed INTEGER, time_allowed1 INTEGER, time_allowed2 INTEGER,"
                + " time_allowed3 INTEGER, time_allowed4 INTEGER, time_allowed5 INTEGER, time_allowed6 INTEGER,"
                + " block_notification INTEGER, hour_enabled INTEGER, blocking_hours TEXT, blocking_hours1 TEXT,"
                + " blocking_hours2 TEXT, blocking_hours3 TEXT, blocking_hours4 TEXT, blocking_hours5 TEXT,"
                + " blocking_hours6 TEXT, block_notification_hour INTEGER, keep_away_till INTEGER,"
                + " block_keep_away_notification INTEGER)");
        // Day limits 60, 60, 30, 60, 60, -1, -1 become two rows: "30" on day 2 (0010000) and "60"
        // on days 0, 1, 3, 4 (1101100). Days with -1 get no rule.
        old.execSQL("INSERT INTO installed_apps (package_name, focus_enabled, time_allowed, time_allowed1,"
                + " time_allowed2, time_allowed3, time_allowed4, time_allowed5, time_allowed6, block_notification)"
                + " VALUES ('com.game', 1, 60, 60, 30, 60, 60, -1, -1, 1)");
        // A schedule for days 0 and 1 only becomes one type 2 row with days 1100000; no
        // block_notification was set, so it reads 0.
        old.execSQL("INSERT INTO installed_apps (package_name, hour_enabled, blocking_hours, blocking_hours1)"
                + " VALUES ('com.news', 1, '09:00|17:00', '09:00|17:00')");
        // A keep-away period still running becomes a type 3 row active every day; the one that
        // ended at 1000 becomes nothing.
        old.execSQL("INSERT INTO installed_apps (package_name, keep_away_till, block_keep_away_notification)"
                + " VALUES ('com.chat', " + keepAwayEnd + ", 1), ('com.old', 1000, 0)");
        // Version 8 makes the provider's helper upgrade from 8 when it first opens the file.
        old.setVersion(8);
        old.close();

        Robolectric.setupContentProvider(FocusedContentProvider.class, InstalledAppsContract.AUTHORITY);
        ContentResolver resolver = context.getContentResolver();

        // Sorted by package, then by config as text, so "30" comes before "60" for com.game.
        assertEquals("[com.chat 3 " + keepAwayEnd + " 1 1111111, com.game 1 30 1 0010000, "
                + "com.game 1 60 1 1101100, com.news 2 09:00|17:00 0 1100000]", rules(resolver));

        // the columns of later versions are there in every table
        ContentValues usage = new ContentValues();
        usage.put("type", 1);
        assertNotNull(resolver.insert(UsageContract.usageUri, usage));
        ContentValues site = new ContentValues();
        site.put("site_name", "news.com");
        assertNotNull(resolver.insert(NotificationsContract.notificationsUri, site));
        // Asking for every column of the current version fails if the upgrade left one out. All
        // four old rows stay in installed_apps.
        Cursor apps = resolver.query(InstalledAppsContract.CONTENT_URI,
                app.util.UsageStatsQuery.getInstance(context).getColumns(), null, null, null);
        assertEquals(4, apps.getCount());
        apps.close();
    }

    private static String rules(ContentResolver resolver) {
        // A fixed order keeps the compared string stable.
        Cursor cursor = resolver.query(ProfileContract.profileConfigsUri, null, null, null,
                "package_name, config");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                days.append(cursor.getInt(cursor.getColumnIndex(i == 0 ? "time_allowed" : "time_allowed" + i)));
            }
            rows.add(cursor.getString(cursor.getColumnIndex("package_name")) + " "
                    + cursor.getString(cursor.getColumnIndex("type")) + " "
                    + cursor.getString(cursor.getColumnIndex("config")) + " "
                    + cursor.getInt(cursor.getColumnIndex("block_notification")) + " " + days);
        }
        cursor.close();
        return rows.toString();
    }
}
