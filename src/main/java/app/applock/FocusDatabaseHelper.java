/*
 * Owns the local SQLite schema for installed apps, usage sessions, block rules and notifications,
 * and brings older databases up to version 24. onCreate writes the current shape of all four
 * tables. onUpgrade runs every step whose version is above oldVersion, in ascending order. Each
 * table created inside onUpgrade already has all its current columns, so later ALTER steps for
 * that table are limited to databases that were at or past its creation version. The version 10
 * step also converts legacy per-app settings found in installed_apps into profile_configs rows
 * through insertIntConfigs and insertStringConfigs, which merge days that share one value into a
 * single row.
 */
package app.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FocusDatabaseHelper extends SQLiteOpenHelper {

    private final Context appContext;
    private static FocusDatabaseHelper instance;

    private FocusDatabaseHelper(Context context) {
        // Raising this number makes the framework call onUpgrade with the stored version, so each
        // new step in onUpgrade needs a matching increase here.
        super(context, "Kidzoye-focus.db", null, 24);
        this.appContext = context;
    }

    /**
     * The passed context is kept as given and is used during migration to reach BlockConfigStore
     * for the day column names.
     */
    public static synchronized FocusDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FocusDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for new databases, which start directly at version 24; any column added here
        // also needs an ALTER step in onUpgrade, or upgraded databases lack it.
        db.execSQL("CREATE TABLE installed_apps ("
                + "_id INTEGER PRIMARY KEY," + "package_name TEXT," + "app_name TEXT,"
                + "time_in_forground INTEGER," + "hourly_time_in_forground INTEGER," + "start_time INTEGER,"
                + "total_launches INTEGER," + "hourly_total_launches INTEGER,"
                + "pinned INTEGER default 0," + "is_visible INTEGER default 0,"
                + "uninstalled INTEGER default 0,"
                + "type INTEGER default 0,"
                + "hourly_time_dump TEXT," + "hourly_launch_dump TEXT,"
                + "end_time INTEGER " + ")");

        db.execSQL("CREATE TABLE apps_usage_time ("
                + "_id INTEGER PRIMARY KEY," + "package_name TEXT," + "app_name TEXT,"
                + "time_in_forground INTEGER," + "type INTEGER default 0,"
                + "time_spent_on INTEGER " + ")");

        db.execSQL("CREATE TABLE profile_configs ("
                + "_id INTEGER PRIMARY KEY," + "package_name TEXT,"
                + "time_allowed INTEGER," + "time_allowed1 INTEGER," + "time_allowed2 INTEGER,"
                + "time_allowed3 INTEGER," + "time_allowed4 INTEGER," + "time_allowed5 INTEGER,"
                + "time_allowed6 INTEGER,"
                + "block_notification INTEGER," + "block_launch INTEGER," + "enabled INTEGER,"
                + "motivational_text TEXT," + "config TEXT," + "profile INTEGER,"
                + "total_time INTEGER,"
                + "config_name TEXT," + "paused_until TEXT,"
                + "combine_usage INTEGER," + "add_newly_installed_apps INTEGER,"
                + "hide_pause_button INTEGER," + "white_listed_package TEXT,"
                + "additional_config TEXT,"
                + "type INTEGER " + ")");

        db.execSQL("CREATE TABLE notifications ("
                + "_id INTEGER PRIMARY KEY," + "package_name TEXT,"
                + "site_name TEXT,"
                + "title TEXT,"
                + "text TEXT," + "created_at TEXT "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each "oldVersion < N" step runs for every database older than N, so a version 3 database
        // passes through all of them in order.
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN time_in_forground INTEGER");
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN start_time INTEGER");
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN end_time INTEGER");
        }
        if (oldVersion < 9) {
            // This repeats the onCreate definition, including the type column, so the later
            // step that adds type runs only for databases that skipped this one.
            db.execSQL("CREATE TABLE apps_usage_time ("
                    + "_id INTEGER PRIMARY KEY," + "package_name TEXT,"
                    + "app_name TEXT," + "time_in_forground INTEGER," + "type INTEGER default 0,"
                    + "time_spent_on INTEGER "
                    + ")");
        }
        if (oldVersion < 10) {
            // The full current table, so the later steps that add its columns run only for
            // databases that skipped this one (oldVersion >= 10).
            db.execSQL("CREATE TABLE profile_configs ("
                    + "_id INTEGER PRIMARY KEY," + "package_name TEXT,"
                    + "time_allowed INTEGER," + "time_allowed1 INTEGER," + "time_allowed2 INTEGER,"
                    + "time_allowed3 INTEGER," + "time_allowed4 INTEGER," + "time_allowed5 INTEGER,"
                    + "time_allowed6 INTEGER,"
                    + "block_notification INTEGER," + "block_launch INTEGER," + "enabled INTEGER,"
                    + "motivational_text TEXT," + "config TEXT," + "profile INTEGER,"
                    + "total_time INTEGER,"
                    + "config_name TEXT," + "paused_until TEXT,"
                    + "combine_usage INTEGER," + "add_newly_installed_apps INTEGER,"
                    + "hide_pause_button INTEGER," + "white_listed_package TEXT,"
                    + "additional_config TEXT,"
                    + "type INTEGER " + ")");
            // moves the old per-app block settings of installed_apps into profile_configs
            try {
                // Legacy columns are looked up by name because which ones exist depends on the
                // version the database came from; getColumnIndex gives -1 for absent ones. Any
                // exception in the copy is caught and ignored, so rows inserted before it stay,
                // the tables created above are kept and the later steps still run.
                Cursor cursor = db.query("installed_apps", null, null,
                        null, null, null, null);
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    int blockEnabled = cursor.getColumnIndex("hour_enabled");
                    if (blockEnabled != -1) {
                        blockEnabled = cursor.getInt(blockEnabled);
                        // The seven per-day hour strings become type "2" rows, one per distinct
                        // string.
                        if (blockEnabled == 1 ) {
                            String hours0 = cursor.getString(cursor.getColumnIndex("blocking_hours"));
                            String hours1 = cursor.getString(cursor.getColumnIndex("blocking_hours1"));
                            String hours2 = cursor.getString(cursor.getColumnIndex("blocking_hours2"));
                            String hours3 = cursor.getString(cursor.getColumnIndex("blocking_hours3"));
                            String hours4 = cursor.getString(cursor.getColumnIndex("blocking_hours4"));
                            String hours5 = cursor.getString(cursor.getColumnIndex("blocking_hours5"));
                            String hours6 = cursor.getString(cursor.getColumnIndex("blocking_hours6"));
                            int blockNotification = cursor.getInt(cursor.getColumnIndex("block_notification_hour"));
                            insertStringConfigs(db, blockNotification, packageName, hours0, hours1, hours2, hours3, hours4, hours5, hours6);
                        }
                    }
                    blockEnabled = cursor.getColumnIndex("focus_enabled");
                    if (blockEnabled != -1) {
                        blockEnabled = cursor.getInt(blockEnabled);
                        int timeAllowed0 = cursor.getColumnIndex("time_allowed");
                        // Without the per-day columns, every day takes the single time_allowed
                        // value and notification blocking stays off.
                        if (blockEnabled == 1 && timeAllowed0 != -1) {
                            timeAllowed0 = cursor.getInt(timeAllowed0);
                            int timeAllowed1 = timeAllowed0;
                            int timeAllowed2 = timeAllowed0;
                            int timeAllowed3 = timeAllowed0;
                            int timeAllowed4 = timeAllowed0;
                            int timeAllowed5 = timeAllowed0;
                            int timeAllowed6 = timeAllowed0;
                            int blockNotification = 0;
                            if (cursor.getColumnIndex("time_allowed1") != -1) {
                                timeAllowed1 = cursor.getInt(cursor.getColumnIndex("time_allowed1"));
                                timeAllowed2 = cursor.getInt(cursor.getColumnIndex("time_allowed2"));
                                timeAllowed3 = cursor.getInt(cursor.getColumnIndex("time_allowed3"));
                                timeAllowed4 = cursor.getInt(cursor.getColumnIndex("time_allowed4"));
                                timeAllowed5 = cursor.getInt(cursor.getColumnIndex("time_allowed5"));
                                timeAllowed6 = cursor.getInt(cursor.getColumnIndex("time_allowed6"));
                                blockNotification = cursor.getInt(cursor.getColumnIndex("block_notification"));
                            }
                            // Becomes type "1" rows, one per distinct daily limit.
                            insertIntConfigs(db, blockNotification, packageName, timeAllowed0, timeAllowed1, timeAllowed2, timeAllowed3, timeAllowed4, timeAllowed5, timeAllowed6);
                        }
                    }
                    int trailEndIndex = cursor.getColumnIndex("keep_away_till");
                    if (trailEndIndex != -1) {
                        long trailEnd = cursor.getLong(trailEndIndex);
                        // Only keep-away periods that have not yet ended are copied, as type 3
                        // rows whose config holds the end value, active on every day (the rules
                        // are read by the day's column).
                        if (trailEnd > System.currentTimeMillis()) {
                            blockEnabled = cursor.getInt(cursor.getColumnIndex("block_keep_away_notification"));
                            ContentValues values = new ContentValues();
                            values.put("package_name", packageName);
                            values.put("enabled", 1);
                            values.put("block_notification", blockEnabled);
                            values.put("block_launch", 1);
                            values.put("type", "3");
                            values.put("config", trailEnd);
                            // All seven day columns are set to 1, so the keep-away rule applies on
                            // every day until its end value.
                            for (int i = 0; i < 7; i++) {
                                values.put(BlockConfigStore.getInstance(appContext).timeAllowedColumn(i), 1);
                            }
                            db.insert("profile_configs", null, values);
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                //do nothing
            }
        }

        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN total_launches INTEGER");
        }
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN pinned INTEGER default 0");
        }
        if (oldVersion < 13) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN hourly_time_in_forground INTEGER default 0");
        }
        // Databases below 10 got combine_usage in the table created by the version 10 step, so
        // only those already at 10 or later need it added.
        if (oldVersion < 14 && oldVersion >= 10) {
            db.execSQL("ALTER TABLE profile_configs ADD COLUMN combine_usage INTEGER default 0");
        }
        if (oldVersion < 15 && oldVersion >= 10) {
            db.execSQL("ALTER TABLE profile_configs ADD COLUMN add_newly_installed_apps INTEGER default 0");
        }
        if (oldVersion < 16) {
            db.execSQL("CREATE TABLE notifications ("
                    + "_id INTEGER PRIMARY KEY," + "package_name TEXT,"
                    + "site_name TEXT,"
                    + "title TEXT,"
                    + "text TEXT," + "created_at TEXT "
                    + ")");
        }
        if (oldVersion < 17) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN type INTEGER default 0");
            if (oldVersion >= 9)
                db.execSQL("ALTER TABLE apps_usage_time ADD COLUMN type INTEGER default 0");
            // A profile_configs table made by the version 10 step already has these two columns,
            // so they are added only to tables that existed before it.
            if (oldVersion >= 10) {
                db.execSQL("ALTER TABLE profile_configs ADD COLUMN hide_pause_button INTEGER default 0");
                db.execSQL("ALTER TABLE profile_configs ADD COLUMN white_listed_package TEXT");
            }
        }
        if (oldVersion < 18 && oldVersion >= 10) {
            db.execSQL("ALTER TABLE profile_configs ADD COLUMN additional_config TEXT");
        }
        if (oldVersion < 19) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN hourly_total_launches INTEGER");
        }
        if (oldVersion < 20 && oldVersion >= 10) {
            db.execSQL("ALTER TABLE profile_configs ADD COLUMN total_time INTEGER");
        }
        if (oldVersion < 21) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN uninstalled INTEGER default 0");
        }
        // The table made by the version 16 step already includes site_name, so only databases at
        // versions 16 to 21 get it added.
        if (oldVersion < 22 && oldVersion >= 16) {
            db.execSQL("ALTER TABLE notifications ADD COLUMN site_name TEXT");
        }
        if (oldVersion < 23 && oldVersion >= 10) {
            db.execSQL("ALTER TABLE profile_configs ADD COLUMN paused_until INTEGER default 0");
        }
        // Last step; the next schema change needs a new step after this one together with a higher
        // version in the constructor.
        if (oldVersion < 24) {
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN hourly_time_dump TEXT");
            db.execSQL("ALTER TABLE installed_apps ADD COLUMN hourly_launch_dump TEXT");
        }
    }

    /**
     * Groups the days by their hour string: each distinct non-empty string becomes one enabled,
     * launch-blocking type "2" row whose config is that string, with day i's column set to 1 when
     * day i had it. Example: {"a","a","b","","","",""} gives a row "a" with days 0 and 1 set and a
     * row "b" with only day 2 set. The argument index is the day index, so seven values are
     * expected.
     */
    private void insertStringConfigs(SQLiteDatabase db, int blockNotification, String packageName, String... strings) {
        Map<String, Boolean[]> entries = new HashMap<>(7);
        for (int i = 0; i < strings.length; i++) {
            if (!TextUtils.isEmpty(strings[i])) {
                if (entries.containsKey(strings[i])) {
                    entries.get(strings[i])[i] = Boolean.TRUE;
                } else {
                    // Slots for days without this value stay null and are written as 0 below.
                    Boolean[] tempLocks = new Boolean[7];
                    tempLocks[i] = Boolean.TRUE;
                    entries.put(strings[i], tempLocks);
                }
            }
        }

        // HashMap iteration order, so rows are not inserted in day order.
        for (Map.Entry<String, Boolean[]> tempEntry : entries.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            values.put("enabled", 1);
            values.put("block_notification", blockNotification);
            values.put("block_launch", 1);
            values.put("type", "2");
            values.put("config", tempEntry.getKey());
            for (int i = 0; i < 7; i++) {
                Boolean aBoolean = tempEntry.getValue()[i];
                values.put(BlockConfigStore.getInstance(appContext).timeAllowedColumn(i), aBoolean != null && aBoolean ? 1 : 0);
            }
            db.insert("profile_configs", null, values);
        }
    }

    /**
     * Same grouping for daily limits, written as type "1" rows with the limit as text in config;
     * -1 marks a day without a limit, which gets no row. Example: {60,60,60,60,60,-1,120} gives
     * "60" for days 0 to 4 and "120" for day 6, with day 5 in neither.
     */
    private void insertIntConfigs(SQLiteDatabase db, int blockNotification, String packageName, int... ints) {
        Map<Integer, Boolean[]> entries = new HashMap<>(7);
        for (int i = 0; i < ints.length; i++) {
            if (ints[i] != -1) {
                if (entries.containsKey(ints[i])) {
                    entries.get(ints[i])[i] = Boolean.TRUE;
                } else {
                    Boolean[] tempLocks = new Boolean[7];
                    tempLocks[i] = Boolean.TRUE;
                    entries.put(ints[i], tempLocks);
                }
            }
        }

        for (Map.Entry<Integer, Boolean[]> tempEntry : entries.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            values.put("enabled", 1);
            values.put("block_notification", blockNotification);
            values.put("block_launch", 1);
            values.put("type", "1");
            values.put("config", String.valueOf(tempEntry.getKey()));
            for (int i = 0; i < 7; i++) {
                Boolean aBoolean = tempEntry.getValue()[i];
                values.put(BlockConfigStore.getInstance(appContext).timeAllowedColumn(i), aBoolean != null && aBoolean ? 1 : 0);
            }
            db.insert("profile_configs", null, values);
        }
    }
}
