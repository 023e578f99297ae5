package com.draterel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.application.DrateRelApplication;
import com.draterel.database.FocusedContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import app.applock.InstalledAppsContract;

/**
 * Shared set-up of the onboard tests. Robolectric keeps the app's static singletons from one test
 * to the next while each test gets new files, so every test starts by letting the app's start-up
 * work finish, dropping the singletons and opening this test's database again.
 */
public final class OnboardFixtures {

    private OnboardFixtures() {
    }

    public static Context freshApp() throws Exception {
        // The start work and anything it posted to the main thread finish before the singletons
        // are dropped.
        drain();
        Fixtures.dropSingletons();
        Robolectric.setupContentProvider(FocusedContentProvider.class, InstalledAppsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the app's single background executor, then runs what it posted back. */
    public static void drain() throws Exception {
        // The empty task waits for all earlier work on the executor. Only then is the main looper
        // idled, so results posted back by that work run as well.
        DrateRelApplication.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app lists load on the loader's own thread: polls the main looper until the rows are bound. */
    public static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about 5 s. It stops once the adapter has enough items
        // and the last wanted row has a view holder.
        for (int i = 0; i < 500 && (list.getAdapter().getItemCount() < rows
                || list.findViewHolderForAdapterPosition(rows - 1) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Rows get view holders only through layout, so each round measures and lays out the
            // list at a fixed 480 x 1600.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
        }
        // Fails if the item count was never reached. A row still without a view holder is not
        // checked here.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    public static void addApp(Context context, String packageName, String name) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_name", name);
        // Type 0 is an app row; the seeded sites are stored with type 1.
        values.put("type", 0);
        context.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, values);
    }
}
