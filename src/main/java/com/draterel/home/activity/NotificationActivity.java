package com.draterel.home.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.application.DrateRelApplication;
import com.draterel.view.BaseActivity;
import com.kidzoye.parentalcontrol.R;

import app.applock.NotificationStore;
import app.applock.NotificationsContract;
import app.dashboard.NotificationsAdapter;

/**
 * The notifications NotificationListener blocked and stored in the notifications table, newest
 * first; free users see the first two and a go-pro row. The clear menu empties the table.
 */
public class NotificationActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private NotificationsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected int getTitleResId() {
        return R.string.bl_notifications;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationsAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter exists before the loader starts, since onLoadFinished can be called right
        // away with a cursor kept from an earlier load.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A purchase made from the go-pro row shows the whole list on return.
        adapter.setPremium(DrateRelApplication.isProUser());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear, menu);
        // The menu's other item, the excluded apps, belongs to the usage report.
        menu.removeItem(R.id.action_filter);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            // The list empties when the provider reports the delete.
            NotificationStore.getInstance(this).clearAllAsync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by _id descending for newest first; the null projection and selection load every
        // column of every stored notification.
        return new CursorLoader(this, NotificationsContract.notificationsUri, null, null, null, "_id desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader owns this cursor and delivers a new one after each change to the table.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter has to let go of the cursor, since the loader closes it.
        adapter.swapCursor(null);
    }
}
