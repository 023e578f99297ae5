package com.draterel.home.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.view.BaseActivity;
import com.kidzoye.parentalcontrol.R;

import app.blocklist.RateAppSheet;
import app.blocklist.TapToExitSheet;

/**
 * The parent's screen, opened from the child's launcher behind the parent password. Its
 * NavHostFragment (R.xml.main_navigation) starts at the dashboard (ModeAndProfileFragment), whose
 * rows open the report, the apps and sites lists and the usable apps; the overflow menu opens the
 * blocked notifications, the block-screen themes, the settings, the about page and the rating
 * sheet. Back on the dashboard asks before leaving.
 */
public class MainActivity extends BaseActivity {

    private NavController navController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }

    @Override
    protected void initViews() {
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The layout must hold a NavHostFragment with this id; otherwise the cast fails or host is
        // null.
        navController = host.getNavController();
        View nextView = findViewById(R.id.action_next);
        // The usable apps screen uses this button as Save; the report in app mode shows it itself.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // The button shows only on the usable apps screen and is hidden on every other
            // destination.
            nextView.setVisibility(destination.getId() == R.id.appsToShowFragment ? View.VISIBLE : View.GONE);
            // onPrepareOptionsMenu runs again, so the dashboard-only items follow the new
            // destination.
            invalidateOptionsMenu();
        });
    }

    /**
     * No pool is shared between the report's pages: a row holder belongs to the adapter that made
     * it (its cursor, popup and kind of report), so a row taken over by another page would open or
     * exclude the wrong app.
     */
    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        return null;
    }

    /**
     * The usable apps are saved: back to the dashboard.
     */
    public void onSelectionSaved() {
        // The usable apps screen is opened from the dashboard, so one pop returns there.
        navController.popBackStack();
    }

    private boolean isOnDashboard() {
        NavDestination destination = navController.getCurrentDestination();
        // The start destination of the graph is the dashboard. A null destination, which can occur
        // before the graph is set, counts as not being on the dashboard.
        return destination != null && destination.getId() == navController.getGraph().getStartDestination();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The report's timeline page clears the menu for its own items.
        if (menu.findItem(R.id.action_rate) != null) {
            boolean onDashboard = isOnDashboard();
            // Off the dashboard the overflow menu is hidden completely.
            menu.findItem(R.id.action_notifications).setVisible(onDashboard);
            menu.findItem(R.id.action_theme).setVisible(onDashboard);
            menu.findItem(R.id.action_settings).setVisible(onDashboard);
            menu.findItem(R.id.action_about).setVisible(onDashboard);
            // Rating or writing feedback turns the rating sheet off for good.
            menu.findItem(R.id.action_rate).setVisible(onDashboard && prefs.getBoolean("show_rating_layer", true));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_notifications) {
            // The blocked notifications open in their own activity, outside the navigation graph.
            startActivity(new Intent(this, NotificationActivity.class));
            return true;
        } else if (id == R.id.action_theme) {
            navController.navigate(R.id.themeListFragment);
            return true;
        } else if (id == R.id.action_settings) {
            navController.navigate(R.id.settingsFragment);
            return true;
        } else if (id == R.id.action_about) {
            navController.navigate(R.id.aboutFragment);
            return true;
        } else if (id == R.id.action_rate) {
            new RateAppSheet().show(getSupportFragmentManager(), "rate");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isOnDashboard()) {
            // Only the dashboard asks before leaving; every other screen goes back one step in the
            // graph.
            new TapToExitSheet().show(getSupportFragmentManager(), "exit");
        } else {
            super.onBackPressed();
        }
    }
}
