/*
 * Launch screen that chooses between a five-page onboarding pager and a short splash.
 * isSetupComplete checks, in order, the saved app list, password, recovery email, usage access and
 * overlay permission, and records the first missing step in currentPage. onCreate and goToNextPage
 * use currentPage to position the pager. When every step is done, the splash layout is shown, and
 * after each resume a 600 ms delayed post opens the home screen; onPause clears that post. Pages
 * call goToNextPage to advance, and the last page goes back to any step still missing before it
 * opens the search screen.
 */
package com.draterel.splash.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.RecoveryEmailFragment;
import app.base.SetPasswordFragment;
import app.base.OverdrawOnboardingSheet;
import app.base.UsageAccessOnboardingSheet;

import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.AppsToShowFragment;
import com.draterel.launcher.activities.SearchActivity;
import com.draterel.launcher.activities.SearchExtension;
import com.draterel.view.BaseActivity;

import app.util.PermissionWatcher;

public class SplashScreen extends BaseActivity {

    private ViewPager pager;
    private boolean setupComplete;
    private int currentPage = 0;
    private final Handler handler = new Handler();


    /**
     * Page order here must match the currentPage indices set in isSetupComplete and the page
     * checks in onPostResume (3 for usage access, 4 for overlay).
     */
    private class OnboardingPagerAdapter extends FragmentPagerAdapter {

        OnboardingPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AppsToShowFragment();
                case 1:
                    return new SetPasswordFragment();
                case 2:
                    return new RecoveryEmailFragment();
                case 3:
                    return new UsageAccessOnboardingSheet();
                case 4:
                    return new OverdrawOnboardingSheet();
                default:
                    // Not reached while getCount returns 5.
                    return null;
            }
        }
    }

    // Also remembers the first onboarding page that still needs to be completed
    private boolean isSetupComplete() {
        // Checks run in page order, so the earliest missing step wins; for example, with no
        // password and no usage access, currentPage becomes 1.
        if (prefs.getString("usable_apps", null) == null) {
            currentPage = 0;
            return false;
        }
        if (prefs.getString("lock_mode_password", null) == null) {
            currentPage = 1;
            return false;
        }
        if (prefs.getString("recovery_email", null) == null) {
            currentPage = 2;
            return false;
        }
        if(!hasUsageAccess()){
            currentPage = 3;
            return false;
        }

        if(!hasOverlayPermission()){
            currentPage = 4;
            return false;
        }
        return true;
    }


    private boolean hasOverlayPermission() {
        // Below Android M, overlay drawing needs no runtime grant, so older devices always pass
        // this check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionWatcher.getOverlayInstance(context).isGranted();
    }

    private boolean hasUsageAccess() {
        return PermissionWatcher.getUsageStatsInstance(context).isGranted();
    }

    @Override
    protected void onSetupStarted() {
    }

    @Override
    protected void onSetupStopped() {
    }

    public void goToNextPage() {
        int position = pager.getCurrentItem();
        // Pages 0 to 3 simply advance; from page 4 the whole setup is checked again, so a skipped
        // step sends the user back to it, for example a missing recovery email jumps to page 2.
        if(position < 4){
            pager.setCurrentItem(position + 1);
        }else{
            if (!isSetupComplete()) {
                pager.setCurrentItem(currentPage);
            }else{
                // Finishing this screen means Back from the search screen does not return to
                // onboarding.
                finish();
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
            }
        }
    }

    public void openHomeScreen(){
        finish();
        // Exit and entry animations are both turned off, the entry one through
        // FLAG_ACTIVITY_NO_ANIMATION, so the splash hands over with no transition.
        overridePendingTransition(0, 0);
        Intent intent = new Intent(this, SearchExtension.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also sets currentPage, which positions the pager below.
        setupComplete = isSetupComplete();
        if(!setupComplete) {
            setContentView(R.layout.onboarding_activity);
            pager = findViewById(R.id.pager);
            pager.setAdapter(new OnboardingPagerAdapter());
            pager.setCurrentItem(currentPage);
        }else{
            setContentView(R.layout.onboarding_spl_activity);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Suppresses the exit animation whenever this screen pauses; the move on to the home
        // screen waits for the next resume.
        overridePendingTransition(0, 0);
        // Drops the pending openHomeScreen post so the home screen is not opened while this screen
        // is in the background.
        handler.removeCallbacksAndMessages(null);
    }



    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The completed-setup splash layout moves on by itself, 600 ms after each resume; the
        // onboarding pager waits for the user.
        if(setupComplete)
            handler.postDelayed(this::openHomeScreen, 600);
        // The permission pages move on when the user comes back from the system screen with the
        // permission granted.
        else if ((pager.getCurrentItem() == 3 && hasUsageAccess())
                || (pager.getCurrentItem() == 4 && hasOverlayPermission()))
            goToNextPage();
    }
}
