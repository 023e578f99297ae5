package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppNavigator;
import app.util.PermissionWatcher;
import app.util.ResetTimeFormatter;

import filter.DefaultFilter;
import filter.LimitTimer;
import filter.ParentalFilter;

import app.applock.PrefsContract;

import lock.LockSession;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class BlockSettings {

    private static final String NORMAL_MODE_ID = "1";
    private static final String SECURE_MODE_ID = "2";

    public final HashSet<String> blockedApps;

    /**
     * Alert before block: the countdown warns before a limit ends.
     */
    public boolean timerEnabled;

    public int timeLimit;

    public String blockUrl;

    public Uri blockedUri;

    /**
     * Image of the block screen theme (a file path or a file: Uri).
     */
    public String blockScreenImage;

    /**
     * The apps excluded from the stats (comma-separated): left out of the phone's usage and of
     * phone-wide rules.
     */
    public String whiteListedPackages;

    public Locale locale;

    /**
     * Quote shown on the block screen.
     */
    public String quote;

    public LimitTimer limitTimer;

    /**
     * The accessibility service is on, so the sites opened in browsers are tracked.
     */
    public boolean trackWebsites;

    /**
     * The overlay permission is granted, so the block screen and the countdown can be shown.
     */
    public boolean lockEnabled;

    /**
     * Index of the block screen theme (ThemeAdapter.BACKGROUND_DRAWABLES).
     */
    public int blockScreenTheme;

    public BlockSettings() {

        blockedApps = new HashSet<>();
    }

    public BlockSettings(Context context) {

        ResetTimeFormatter.reset();
        LockSession.refresh();
        Cursor cursor = null;

        try {

            // Query failures are swallowed. The cursor stays null and all fields keep their
            // defaults, with an empty blockedApps.
            cursor = context.getContentResolver().query(PrefsContract.naukriSettingsPrefUri, null, "all_settings", null, null);

        } catch (Exception ex) {

        }

        String frameType = null;

        blockedApps = new HashSet<>();


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The columns are read by fixed position, 0 to 9, so their order must match the
                // settings query.
                frameType = cursor.getString(0);
                timerEnabled = cursor.getInt(1) == 1;
                timeLimit = cursor.getInt(2);
                String blockApps = cursor.getString(3);

                if (!TextUtils.isEmpty(blockApps)) {
                    // The value is a comma-separated list, and entries are not trimmed.
                    blockedApps.addAll(Arrays.asList(blockApps.split(",")));
                }

                quote = cursor.getString(4);
                String localeStr = cursor.getString(5);

                if (!TextUtils.isEmpty(localeStr) && (locale == null || !localeStr.equals(locale.toString()))) {

                    // "en_US" gives language en and country US, and "en" gives an empty country.
                    // "_" splits into no parts and is skipped.
                    String[] localeParams = localeStr.split("_");
                    if (localeParams.length > 0) {
                        String language = localeParams[0];
                        String country = localeParams.length > 1 ? localeParams[1] : "";
                        locale = new Locale(language, country);
                        LockSession.refresh();
                    }
                }

                blockUrl = cursor.getString(6) + "?sfb=blk";
                blockedUri = Uri.parse(cursor.getString(6));
                blockScreenImage = cursor.getString(7);
                whiteListedPackages = cursor.getString(8);
                blockScreenTheme = cursor.getInt(9);

                // "1" means no filter and "2" means ParentalFilter. Any other value, including
                // null, gives DefaultFilter.
                if (NORMAL_MODE_ID.equals(frameType)) {
                    limitTimer = null;
                } else if (SECURE_MODE_ID.equals(frameType)) {
                    limitTimer = ParentalFilter.create(context, this);
                } else {
                    limitTimer = DefaultFilter.create(context, this);
                }
            }
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();
        trackWebsites = AppNavigator.isAccessibilityServiceEnabled(context);

        // Below API 23 the overlay permission is treated as granted.
        lockEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionWatcher.getOverlayInstance(context).isGranted();
    }
}
