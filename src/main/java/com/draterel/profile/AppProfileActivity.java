package com.draterel.profile;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.draterel.view.BaseActivity;
import com.kidzoye.parentalcontrol.R;

import app.editors.FragmentDirections;
import app.limits.LimitActionHandler;
import callbacks.ProfileCallback;

/**
 * Adds a limit to one app or site: the limit type menu, then the screen of the chosen limit. The
 * fragments read the app ("installed_app" or "package_name") and "is_screen_time" from this
 * activity's intent.
 */
public class AppProfileActivity extends BaseActivity implements LimitActionHandler, ProfileCallback {

    private NavController navController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_profile;
    }

    @Override
    protected int getTitleResId() {
        return R.string.add_limit;
    }

    @Override
    protected void onSetup() {
        // onSetup runs after setContentView, so the layout's nav host fragment is already there to
        // cast and query.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = host.getNavController();
        // The wizard graph is shared with CreateProfileActivity; one app skips the name and apps
        // steps and starts at the limit types.
        NavGraph graph = navController.getNavInflater().inflate(R.xml.profile_navigation);
        graph.setStartDestination(R.id.mainFragment);
        navController.setGraph(graph);
    }

    /**
     * actionId is a navigation action or destination id. The mode is passed on only for the shared
     * lts screen.
     */
    @Override
    public void handleAction(int actionId, int mode) {
        // The usage time and the count entries share one screen that asks daily or hourly.
        if (actionId == R.id.lts) {
            navController.navigate(FragmentDirections.targetFragment(mode));
        } else {
            navController.navigate(actionId);
        }
    }

    @Override
    public void onProfileAdded() {
        // Back to the limit types, so another limit can be added.
        navController.popBackStack(R.id.mainFragment, false);
    }
}
