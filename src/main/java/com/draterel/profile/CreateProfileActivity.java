package com.draterel.profile;

import android.view.View;
import android.widget.ProgressBar;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.draterel.view.BaseActivity;
import com.kidzoye.parentalcontrol.R;

import app.editors.FragmentDirections;
import app.limits.LimitActionHandler;
import callbacks.ProfileCallback;

/**
 * Creates or edits a profile for several apps and sites: name, apps, limit type, limit. The
 * profile travels between the steps in this activity's "installed_app" intent extra; the name and
 * apps steps use the Next and Save buttons of this layout.
 */
public class CreateProfileActivity extends BaseActivity implements LimitActionHandler, ProfileCallback {

    private NavController navController;
    private ProgressBar stepView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_profile;
    }

    /**
     * Runs after setContentView. The graph comes from the layout here, so the wizard opens at its
     * own start destination, the name step.
     */
    @Override
    protected void initViews() {
        stepView = findViewById(R.id.progress);
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = host.getNavController();
        // Back on the name step its Next button shows again; the apps step hides it while nothing
        // is selected.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (destination.getId() == R.id.nameFragment) {
                setStep(1);
                findViewById(R.id.next).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows which of the three steps is open: 1 name, 2 apps, 3 limits.
     */
    public void setStep(int step) {
        // Expects 1 to 3. The ProgressBar clamps any other value to its range.
        stepView.setProgress(step);
    }

    /**
     * Same routing as AppProfileActivity: lts opens the shared daily-or-hourly screen with the
     * mode, and other ids are navigated to directly.
     */
    @Override
    public void handleAction(int actionId, int mode) {
        if (actionId == R.id.lts) {
            navController.navigate(FragmentDirections.targetFragment(mode));
        } else {
            navController.navigate(actionId);
        }
    }

    @Override
    public void onProfileAdded() {
        // Not inclusive, so the limit types screen stays and is shown again.
        navController.popBackStack(R.id.mainFragment, false);
    }
}
