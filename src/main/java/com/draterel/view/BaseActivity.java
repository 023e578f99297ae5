package com.draterel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.snackbar.Snackbar;
import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.billing.PremiumActivity;

import app.applock.BlockConfigStore;
import app.util.PreferenceStore;

/**
 * Base of the app's screens. onCreate sets the layout, the action bar title and back button,
 * then calls the hooks in order: handleIntent, initViews, initListeners, the ad hook (hideAdView
 * for pro users, else initAds) and onSetup.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context context;
    protected PreferenceStore prefs;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so fragments restored inside super.onCreate can already use
        // context and prefs.
        context = this;
        prefs = PreferenceStore.getInstance(this);
        super.onCreate(savedInstanceState);
        // With 0, the subclass sets its content view itself.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (getTitleResId() != 0) {
                actionBar.setTitle(getTitleResId());
            }
            // The back arrow is shown by default; onOptionsItemSelected makes it finish the
            // screen.
            actionBar.setDisplayHomeAsUpEnabled(showsBackButton());
        }
        // The order matters. Intent data is read before views are built, listeners need the views,
        // and onSetup runs last, after the ad hook.
        handleIntent();
        initViews();
        initListeners();
        if (DrateRelApplication.isProUser()) {
            hideAdView();
        } else {
            initAds();
        }
        onSetup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onSetupStarted();
    }

    @Override
    protected void onStop() {
        // Called before super.onStop, mirroring onSetupStarted, which runs after super.onStart.
        onSetupStopped();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A purchase made while the screen was away takes the ads off on return.
        if (DrateRelApplication.isProUser()) {
            hideAdViewOnResume();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes this screen; it does not open a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 0: the screen sets its content view itself. */
    protected int getLayoutId() {
        return 0;
    }

    /** The action bar title; 0 keeps the label from the manifest. */
    protected int getTitleResId() {
        return 0;
    }

    protected boolean showsBackButton() {
        return true;
    }

    protected void handleIntent() {
    }

    protected void onSetup() {
    }

    protected void onSetupStarted() {
    }

    protected void onSetupStopped() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initAds() {
    }

    protected void hideAdView() {
    }

    protected void hideAdViewOnResume() {
    }

    @Override
    public void onClick(View v) {
    }

    /** Safe to call from any thread. */
    public void showMessage(int messageRes) {
        showMessage(getString(messageRes));
    }

    public void showMessage(String message) {
        // On the UI thread this runs at once; from another thread it is posted there.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    public void showSnackbar(String message, String action, View.OnClickListener listener) {
        // The snackbar is attached to the window's content root, so it works with any layout.
        runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(action, listener)
                .show());
    }

    /** Tells why the feature needs pro, then opens the premium screen. */
    public void showProRequired(int messageRes) {
        showMessage(messageRes);
        startActivity(new Intent(this, PremiumActivity.class));
    }

    /**
     * The free plan's limit on blocked items of a type (0 apps, 1 sites); pro users have none.
     */
    public boolean isBlockLimitReached(int type) {
        // For pro users this is false before the store is queried at all.
        return !DrateRelApplication.isProUser() && BlockConfigStore.getInstance(this).hasManyInstalledApps(type);
    }

    /**
     * Explains that blocking notifications needs notification access and opens its settings
     * screen for the fragment, whose onActivityResult(3) refreshes the permission state.
     */
    public void showNotificationDialog(Fragment fragment) {
        // Any earlier dialog is dismissed first, so at most one is showing.
        releaseResources();
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.bl_notifications)
                .setMessage(R.string.notification_access_desc)
                .setPositiveButton(android.R.string.ok, (d, which) -> fragment.startActivityForResult(
                        new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 3))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public NavController getNavigator() {
        // Throws IllegalStateException when the layout has no nav_host_fragment with a
        // NavController.
        return Navigation.findNavController(this, R.id.nav_host_fragment);
    }

    /** Dismisses the dialog this screen shows, so it does not outlive the window. */
    protected void releaseResources() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call finds nothing to dismiss.
        dialog = null;
    }
}
