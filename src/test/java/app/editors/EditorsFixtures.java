package app.editors;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.application.DrateRelApplication;
import com.draterel.database.FocusedContentProvider;
import com.draterel.view.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;
import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.util.AppNavigator;

/**
 * Set-up of the editor tests. Robolectric keeps the app's singletons from one test to the next
 * while each test gets a new Application and files, so each test drops them and gets an empty
 * database behind a new provider; billing starts unanswered (free).
 */
public final class EditorsFixtures {

    /**
     * This is read once at class load, so tests that move the default zone with localHour can put
     * it back.
     */
    public static final TimeZone ZONE = TimeZone.getDefault();

    /** A plain screen of the app to show the sheets on. */
    public static class Host extends BaseActivity {
    }

    public static void fresh() throws Exception {
        // Work left by the previous test finishes before its singletons are dropped.
        settle();
        Fixtures.dropSingletons();
        // The static survives between tests; 0 puts billing back to the unanswered, free state.
        ReflectionHelpers.setStaticField(DrateRelApplication.class, "premiumState", 0);
        // Queries of the authority then reach a new, empty database.
        Robolectric.setupContentProvider(FocusedContentProvider.class, InstalledAppsContract.AUTHORITY);
    }

    /** Runs what the app's single background executor holds, then what it posted to the UI. */
    public static void settle() throws Exception {
        // Two rounds cover a background task that posts to the UI, which in turn submits more
        // background work. A longer chain needs more rounds.
        for (int i = 0; i < 2; i++) {
            // The executor is single, so once this empty task has run, everything queued before it
            // has run too.
            DrateRelApplication.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Loaders read on threads of their own: waits (5 s at most) until the screen shows it. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 tries of 10 ms each is 5 s. When time runs out it returns quietly, and the caller's
        // assertions report the failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            settle();
        }
    }

    /** Stores a rule of a single app as the limit screens do. */
    public static FocusProfile rule(AppProfile app, String type, String value) throws Exception {
        FocusProfile rule = new FocusProfile(type);
        // The value goes in motivationalText; tests read it back from the config column.
        rule.motivationalText = value;
        app.profiles.add(rule);
        BlockConfigStore.getInstance(RuntimeEnvironment.getApplication()).saveRuleAsync(rule, app);
        settle();
        return rule;
    }

    /** A profile of these apps with a daily limit and blocking hours, stored as the wizard does. */
    public static AppSettings profile(String name, String... apps) throws Exception {
        AppSettings profile = new AppSettings(RuntimeEnvironment.getApplication());
        profile.setProfileName(name);
        for (String app : apps) {
            profile.packageTypes.put(app, 0);
        }
        profile.profiles.add(new FocusProfile("1"));
        profile.profiles.get(0).motivationalText = "1800000";
        profile.profiles.add(new FocusProfile("2"));
        profile.profiles.get(1).motivationalText = "9:0|10:0!";
        BlockConfigStore.getInstance(RuntimeEnvironment.getApplication()).saveRulesAsync(profile.profiles, profile);
        settle();
        return profile;
    }

    public static AppProfile app(String packageName) {
        AppProfile app = new AppProfile(RuntimeEnvironment.getApplication());
        app.packageName = packageName;
        return app;
    }

    /** A column of a profile_configs row, null when the row is gone. */
    public static String column(int id, String column) {
        // The id is the rule's profile field, the _id of its profile_configs row.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProfileContract.profileConfigsUri, new String[]{column}, "_id = ?",
                new String[]{String.valueOf(id)}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static int count(String selection, String... args) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProfileContract.profileConfigsUri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    /** The sheet or dialog shown last by this fragment manager or its children. */
    public static DialogFragment shown(FragmentManager manager) {
        DialogFragment shown = null;
        for (Fragment fragment : manager.getFragments()) {
            // A later dialog replaces an earlier one, and a child's dialog replaces its parent's.
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                shown = (DialogFragment) fragment;
            }
            DialogFragment child = shown(fragment.getChildFragmentManager());
            if (child != null) {
                shown = child;
            }
        }
        return shown;
    }

    /** Opens the rule's sheet as the apps list does and gives its view. */
    public static View openSheet(BaseActivity host, AppProfile app, FocusProfile rule) throws Exception {
        AppNavigator.showBlockFragment(app, rule, false, host, 0);
        settle();
        return shown(host.getSupportFragmentManager()).getView();
    }

    public static View row(View root, int recyclerId, int position) {
        RecyclerView list = root.findViewById(recyclerId);
        // Only laid-out rows have a holder; an off-screen position gives null here. The tall
        // w400dp-h2000dp screen keeps the rows laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Moves the default time zone so the local clock reads hour:xx, whatever the real time. */
    public static void localHour(int hour) {
        // Local minute of day is minuteOfDay + offset = hour·60 + minuteOfDay % 30. The clock thus
        // reads hour:00–29, leaving at least 30 minutes before the hour turns. Example: 14:47 UTC
        // is minute 887, so hour 10 gives 600 + 17 − 887 = −270, which is GMT-04:30 and local
        // 10:17.
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        long offset = hour * 60 + minuteOfDay % 30 - minuteOfDay;
        // Folds the offset into −720..720 minutes; this keeps the same local hour and may change
        // the date.
        offset = offset > 720 ? offset - 1440 : offset < -720 ? offset + 1440 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Turns the picker as a user does: the value changes and its listener hears of it. */
    public static void pick(View root, int pickerId, int value) {
        NumberPicker picker = root.findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        // A picker with no listener only gets its value set.
        if (listener != null) {
            listener.onValueChange(picker, old, value);
        }
    }
}
