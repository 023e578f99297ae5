package com.draterel.launcher.activities;

/**
 * The same launcher screen opened from the app's own icon once setup is done (not as the HOME
 * screen): here back leaves it like any other screen.
 */
public class SearchExtension extends SearchActivity {

    /**
     * Unlike the HOME screen, back closes this one.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
