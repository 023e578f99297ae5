/*
 * Bottom sheet listing installed apps from a content provider through a cursor loader; each row
 * can put a package into a mode on installedApp or take it out. Search text and mode changes
 * restart loader 17 with a shared bundle, which onCreateLoader turns into a selection and its
 * arguments. Package toggles edit installedApp.packageTypes in place. Any click on save or close
 * dismisses the sheet, and save first writes every profile of installedApp.
 */
package app.editors;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.view.BaseActivity;

import app.applock.BlockConfigStore;
import app.applock.InstalledAppsContract;
import app.base.AccessibilityOnboardingSheet;
import app.blocklist2.AppListAdapter;
import app.dashboard.AppUsageAdapter;
import app.util.AppNavigator;
import app.util.UsageStatsQuery;

import app.restriction.AppSettings;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EditAppsSheet extends BottomSheetDialogFragment implements View.OnClickListener, AppListAdapter.ToggleListener, AppListAdapter.ActionListener, LoaderManager.LoaderCallbacks<Cursor>, AppUsageAdapter.SearchListener {

    private AppListAdapter adapter;
    private Bundle args;
    private Context context;
    private AppSettings installedApp;
    private String query;
    /**
     * Copy of the package modes taken when the view is built; HashMap.clone copies the entries, so
     * later put and remove calls on the live map leave it unchanged.
     */
    private HashMap<String, Integer> originalPackageTypes;
    private View saveButton;
    private int selectedType = 0;

    @Override
    public void onSearchChanged(String query) {
        this.query = query;

        args.putInt("type", selectedType);
        args.putString("query", query);
        LoaderManager.getInstance(this).restartLoader(17, args, this);
    }

    @Override
    public void onModeChanged(int modeId) {
        this.selectedType = modeId;
        // args still holds any earlier query, so mode changes keep filtering by it.
        args.putInt("type", modeId);
        LoaderManager.getInstance(this).restartLoader(17, args, this);
    }

    @Override
    public boolean onAutoAddToggled(boolean on) {
        return false;
    }

    @Override
    public void onPackageAction(String packageName, int newMode) {
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null || !isAdded())
            return;

        // A package that already has a mode is toggled off, whatever newMode is.
        if (installedApp.packageTypes.containsKey(packageName)) {
            installedApp.packageTypes.remove(packageName);

        } else if (((newMode == 1 && AppNavigator.isAccessibilityServiceEnabled(requireContext()))) || newMode == 0) {
            // Reached for mode 0, or for mode 1 when the accessibility service is enabled; mode 1
            // without it falls through to the onboarding sheet below.
            int numberOfBlockedApps = 0;
            // Without billing, the packages already in newMode are counted; with billing the count
            // stays 0, so there is no cap. Example: four packages in mode 0 give a count of 4 and
            // the new one is added; the next attempt then gives 5 and only shows the message.
            if(!DrateRelApplication.isBillingEnabled()) {
                for (final String pn : installedApp.packageTypes.keySet()) {
                    if (installedApp.packageTypes.get(pn) == newMode)
                        numberOfBlockedApps++;
                }
            }
            if (numberOfBlockedApps >= 5)
                if (newMode == 0)
                    activity.showMessage(R.string.max_block_msg);
                else
                    activity.showMessage(R.string.max_block_sites);
            else
                installedApp.packageTypes.put(packageName, newMode);
        } else {
            AccessibilityOnboardingSheet fragment = new AccessibilityOnboardingSheet();
            fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
        }

        if (installedApp.profiles.size() == 0 || installedApp.packageTypes.size() == 0)
            saveButton.setVisibility(View.GONE);
        else
            saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.edit_apps_recyclerview_btm_sheet, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = requireContext();
        Bundle args = getArguments();
        if (args != null) {
            installedApp = args.getParcelable("installed_app");
            // onCreateLoader reads installedApp.packageTypes, so the sheet expects an
            // installed_app argument.
            if (installedApp != null)
                originalPackageTypes = (HashMap<String, Integer>) installedApp.packageTypes.clone();
        }
        RecyclerView recyclerView = view.findViewById(R.id.daysselector);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets weak references to the toggle and action listeners, so those references
        // alone do not keep the fragment alive.
        WeakReference<AppListAdapter.ToggleListener> listener = new WeakReference<>(this);
        WeakReference<AppListAdapter.ActionListener> actionListener = new WeakReference<>(this);
        adapter = new AppListAdapter(getActivity(), actionListener, installedApp, listener, this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // A new bundle for loader arguments, separate from the fragment arguments read above; it
        // starts with mode 0 and no query.
        this.args = new Bundle();
        this.args.putInt("type", 0);
        LoaderManager.getInstance(this).restartLoader(17, this.args, this);
        saveButton = view.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                BlockConfigStore.getInstance(requireContext())
                        .saveRulesAsync(installedApp.profiles, installedApp);
                break;
        }
        dismiss();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String filter;
        String[] filterArgs;
        // Example: mode 1 and the query "cam" give the active filter with the arguments "1" and
        // "%cam%", and the percent signs let the query match inside the text. Without a query,
        // only the mode is bound.
        if (args.containsKey("query")) {
            filter = UsageStatsQuery.getInstance(context).getActiveFilter();
            filterArgs = new String[]{String.valueOf(args.getInt("type")), "%" + args.getString("query") + "%"};
        } else {
            filter = UsageStatsQuery.getInstance(context).getFilter();
            filterArgs = new String[]{String.valueOf(args.getInt("type"))};
        }

        // Rows are ordered by a clause built from the packages that currently have a mode.
        return new CursorLoader(context, InstalledAppsContract.CONTENT_URI,
                UsageStatsQuery.getInstance(context).getColumns(), filter,
                filterArgs, UsageStatsQuery.buildOrderBy(installedApp.packageTypes.keySet()));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.setCursor(cursor, query, selectedType);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Hands the adapter null in place of the cursor being reset.
        adapter.setCursor(null, query, selectedType);
    }
}
