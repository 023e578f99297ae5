package app.blocklist;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import app.util.AppRepository;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the installed-app list off the main thread and caches the last result in mApps so a
 * restart can redeliver it without reloading.
 */
public class AppListLoader extends AsyncTaskLoader<List<AppRepository.AppInfo>> {
    final private boolean showSystemApps;
    private List<AppRepository.AppInfo> mApps;

    public AppListLoader(Context context, boolean showSystemApps) {
        super(context);
        this.showSystemApps = showSystemApps;
    }

    @Override
    public void deliverResult(List<AppRepository.AppInfo> data) {
        // A result that arrives after reset is released and not delivered, yet it is still stored
        // in mApps below.
        if (isReset()) {
            // A result came in while the loader is not active; it isn't needed.
            if (data != null) {
                releaseResources(data);
            }
        }
        // The previous list is held until the new one has been handed on, so it is released only
        // after it is replaced.
        List<AppRepository.AppInfo> oldApps = mApps;
        mApps = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // 'oldApps' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldApps != null) {
            releaseResources(oldApps);
        }
    }

    @Override
    public List<AppRepository.AppInfo> loadInBackground() {

        // Runs on a background thread; the excluded set is pushed into the shared repository
        // before listing, so it affects other users of that repository too.
        Context context = getContext();
        AppRepository repository = AppRepository.getInstance(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String excluded = prefs.getString("excluded_apps", null);
        // With no stored preference the repository keeps whatever exclusions it already had. An
        // empty string splits to one empty package name.
        if (excluded != null) {
            String[] pkgs = excluded.split(",");
            Set<String> excludedPackages = new HashSet<>(10);
            excludedPackages.addAll(Arrays.asList(pkgs));
            repository.setExcludedPackages(excludedPackages);
        }

        // The true argument is passed on to the repository unchanged in both branches.
        if (showSystemApps) {
            return repository.getInstalledApps(true);
        } else {
            return repository.getUserApps(true);
        }
    }

    @Override
    public void onCanceled(List<AppRepository.AppInfo> apps) {
        // Called when a load is cancelled; the list it produced is never delivered, so it is
        // released here.
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
        releaseResources(apps);
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void releaseResources(List<AppRepository.AppInfo> apps) {
        // For a simple List, there is nothing to do.
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // After reset the cache is empty, so the next start always triggers a fresh load.
        if (mApps != null) {
            releaseResources(mApps);
            mApps = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached list is redelivered at once so the UI has data while any reload runs.
        if (mApps != null) {
            deliverResult(mApps);
        }

        if (takeContentChanged() || mApps == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
