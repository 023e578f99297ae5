package com.draterel.profile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.view.BaseActivity;
import com.kidzoye.parentalcontrol.R;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;
import app.base.OverdrawOnboardingSheet;
import app.blocklist2.ScreenTimeAdapter;
import app.editors.TimerOptionsSheet;
import app.restriction.AppProfile;
import app.util.AppNavigator;
import app.util.PermissionWatcher;

import java.lang.ref.WeakReference;

/**
 * The phone-wide rules (screen time): the rules stored for the "com.draterel.phone" entry, with
 * today's screen time and unlocks on top. A rule opens its editor sheet, its menu pauses,
 * activates or deletes it, and the add button starts the limit types of screen time. Both lists
 * come from loaders, so they follow every change of the rules and the usage.
 */
public class ScreenTimeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Ids must differ within this activity's LoaderManager, because the callbacks tell the two
     * lists apart only by id.
     */
    private static final int RULES_LOADER = 51;
    private static final int USAGE_LOADER = 52;
    private static final String PHONE_PACKAGE = "com.draterel.phone";

    private ScreenTimeAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_time;
    }

    @Override
    protected int getTitleResId() {
        return R.string.screen_time;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this activity only through a weak reference.
        adapter = new ScreenTimeAdapter(this, new WeakReference<>(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    protected void onSetup() {
        // After a configuration change, initLoader reuses the existing loaders and delivers their
        // last cursor again instead of starting new ones.
        LoaderManager.getInstance(this).initLoader(RULES_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(USAGE_LOADER, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The summary row shows a check once drawing over other apps is allowed.
        adapter.setSelectionMode(PermissionWatcher.getOverlayInstance(this).isGranted());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add) {
            Intent intent = new Intent(this, AppProfileActivity.class);
            // These are the extras AppProfileActivity's fragments read to know the phone entry and
            // the screen-time variant.
            intent.putExtra("package_name", PHONE_PACKAGE);
            intent.putExtra("is_screen_time", true);
            startActivity(intent);
        }
    }

    public void editProfile(AppProfile limits, FocusProfile profile) {
        AppNavigator.showBlockFragment(limits, profile, true, this, 0);
    }

    public void onOverdrawClicked() {
        // Once the permission is granted, a tap here does nothing.
        if (!PermissionWatcher.getOverlayInstance(this).isGranted()) {
            new OverdrawOnboardingSheet().show(getSupportFragmentManager(), "overlay");
        }
    }

    /**
     * Asks how long to pause the rule; pausing for ever (0) disables it.
     */
    public void pauseProfile(int id) {
        TimerOptionsSheet sheet = new TimerOptionsSheet();
        // Only the chosen end time is stored; the stop value is not used.
        sheet.setTimeListener((stop, till) -> BlockConfigStore.getInstance(this).updatePausedAsync(id, till));
        sheet.show(getSupportFragmentManager(), "pause");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == USAGE_LOADER) {
            // A single row: today's usage of the phone entry, for the summary on top.
            return new CursorLoader(this, InstalledAppsContract.CONTENT_URI, null,
                    "package_name = ?", new String[]{PHONE_PACKAGE}, null);
        }
        // Running rules first and paused ones (disabled, or paused until later) after them, as the
        // adapter's "paused" header expects.
        return new CursorLoader(this, ProfileContract.profileConfigsUri, null,
                "package_name = ?", new String[]{PHONE_PACKAGE}, "enabled desc, paused_until asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == USAGE_LOADER) {
            // The usage cursor feeds the summary row and the rules cursor feeds the list, through
            // different adapter calls.
            adapter.setCursor(cursor);
        } else {
            adapter.loadCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == USAGE_LOADER) {
            adapter.setCursor(null);
        }
    }
}
