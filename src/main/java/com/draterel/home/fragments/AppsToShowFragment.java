/*
 * Lets the user choose which installed apps stay visible, both during onboarding and on the main
 * screen. A CursorLoader queries the installed-apps content provider and feeds VisibleAppsAdapter,
 * which holds the chosen package set. Each tap on an entry comes back through onVisibilityChanged,
 * which edits that set in place. A search view or text field hands the query to the inherited
 * search. Pressing the action_next button saves the set and hands control back to the host
 * activity. The adapter has to be built in onViewCreated before the loader starts.
 */
package com.draterel.home.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.applock.InstalledAppsContract;
import app.applock.RuleRepository;
import app.dashboard.VisibleAppsAdapter;
import app.list.BaseAppsFragment;
import app.util.AnalyticsTracker;
import app.util.UsageStatsQuery;

import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.home.activity.MainActivity;
import com.draterel.splash.activity.SplashScreen;
import com.draterel.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Lets the user select the apps to be shown, both during onboarding and from the main screen.
 */

public class AppsToShowFragment extends BaseAppsFragment implements View.OnClickListener, VisibleAppsAdapter.SelectionListener {


    /**
     * Created in onViewCreated, so onCreateLoader, the loader callbacks and saveSelection all
     * assume it is already non-null.
     */
    private VisibleAppsAdapter visibleAppsAdapter;


    @Override
    protected boolean shouldAddDivider() {
        return true;
    }

    /**
     * Persists the chosen packages as a comma-joined string and pushes the same list to
     * RuleRepository, then routes by host activity.
     */
    private void saveSelection() {
        // A null result stores and pushes nothing; a value such as "a,b" is saved as written and
        // pushed as ["a","b"].
        String visiblePackages = visibleAppsAdapter.joinVisiblePackages();
        if(visiblePackages != null){
            settings.setString("usable_apps", visiblePackages);
            RuleRepository.getInstance(requireContext()).updateVisibility(visiblePackages.split(","));
        }

        // Any host other than SplashScreen must be a MainActivity, because the else branch casts
        // to it without a check.
        if (getActivity() instanceof SplashScreen) {
            SplashScreen splashScreen = (SplashScreen) getActivity();
            if (visiblePackages != null) {
                AnalyticsTracker.logEvent("APPS_SHOW_SUCCESS");
                splashScreen.goToNextPage();
            } else {

                // only allow non empty selection for splash screen.
                splashScreen.showMessage(getString(R.string.select_one_app));
            }
        } else {
            ((MainActivity) getActivity()).onSelectionSaved();
        }
    }


    @Override
    protected int getAppLoaderId() {
        return 1;
    }


    /**
     * Used as the first selection argument of the query; the domain clean-up in onQueryTextSubmit
     * runs only when this returns 1, so it is skipped here unless a subclass overrides it.
     */
    protected int getListType() {
        return 0;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the app loader's cursor reaches the adapter, and cursors from any other loader id
        // are ignored.
        if (loader.getId() == getAppLoaderId()){
            visibleAppsAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onVisibilityChanged(String componentName, HashSet<String> visible) {

       // The settings package can never be toggled, so the set stays unchanged.
       if("com.android.settings".equals(componentName)){
            return;
        }

        // Tapping a visible entry hides it. Without billing, adding is capped: with 4 visible a
        // fifth is accepted, but with 5 visible the next tap only shows a message. With billing
        // there is no cap.
        if (visible.contains(componentName)) {
                visible.remove(componentName);
            } else {
                if (!DrateRelApplication.isBillingEnabled() && visible.size() >= 5) {
                    ((BaseActivity) getActivity()).showMessage(R.string.max_visible_msg);
                } else {
                    visible.add(componentName);
                }
            }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        final String appQuery;
        final String[] appParams;
        // A search bundle switches to the active filter, with a second LIKE argument: a query of
        // "map" becomes "%map%".
        if (bundle != null && bundle.containsKey("query")) {
            appQuery = UsageStatsQuery.getInstance(context).getActiveFilter();
            appParams = new String[]{String.valueOf(getListType()), "%" + bundle.getString("query") + "%"};

        } else {
            appQuery = UsageStatsQuery.getInstance(context).getFilter();
            appParams = new String[]{String.valueOf(getListType())};
        }
        // Sort order is built from the currently visible packages, so the adapter must already exist
        // when the loader is created.
        return new CursorLoader(context,
                    InstalledAppsContract.CONTENT_URI,
                    UsageStatsQuery.getInstance(context).getColumns(), appQuery, appParams, UsageStatsQuery.buildOrderBy(visibleAppsAdapter.getVisiblePackages()));
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates the search menu and restyles the search view's built-in search and close icons
        // with this app's drawable and tint.
        menuInflater.inflate(R.menu.app_to_show_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            ImageView searchButton = searchView.findViewById(R.id.search_button);
            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            searchButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.v2_ic_search));
            closeButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.v2_on_surface_color)));
            // The keyboard shows a Done action, so the query is submitted rather than applied on
            // every keystroke.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // An empty query skips the clean-up and goes to search unchanged.
                    if (!TextUtils.isEmpty(query)) {
                        if (getListType() == 1) {
                            if (query.indexOf(" ") != -1) {
                                String queries[] = query.split(" ");
                                if (queries.length > 0) {
                                    query = queries[0];
                                }
                            }
                            if (query.startsWith("m.")) {
                                query = query.replaceFirst("m.", "");
                            }
                            if (query.startsWith("www.")) {
                                query = query.replaceFirst("www.", "");
                            }
                            if (query.startsWith("mobile.")) {
                                query = query.replaceFirst("mobile.", "");
                            }

                            int pathIndex = query.indexOf("/");
                            //cut off the path
                            if (pathIndex != -1) {
                                query = query.substring(0, pathIndex);
                            }

                            if (query.indexOf(".") == -1) {
                                //this is not a domain name
                                query += ".com";
                            }

                        }
                    }
                    search(query);
                    // Returning false tells SearchView the submit was not consumed, so its default
                    // handling still runs.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes are ignored here, so this view searches only on submit.
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        // Each layout must provide the views that onViewCreated looks up inside the fragment's
        // view, such as the list and the optional search field.
        if(getActivity() instanceof SplashScreen){
            return inflater.inflate(R.layout.onboard_apps_to_show_fragment, viewGroup, false);
        }
        return inflater.inflate(R.layout.fragment_all_apps, viewGroup, false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getAppLoaderId()){
            // Drops the adapter's reference to the cursor the loader is about to release.
            visibleAppsAdapter.swapCursor(null);
        }
    }

    @Override
    public void onClick(View view) {
        saveSelection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        setHasOptionsMenu(true);
        // Null when nothing has been saved yet; the adapter receives it as given.
        String usable = settings.getString("usable_apps", null);
        final boolean isOnBoarding = getActivity() instanceof SplashScreen;
        // The third argument is true only off the onboarding flow. The listener is held through a
        // WeakReference, so the adapter's own hold on it does not keep the fragment reachable.
        visibleAppsAdapter = new VisibleAppsAdapter(context, usable, !isOnBoarding, new WeakReference<VisibleAppsAdapter.SelectionListener>(this));
       // Must come before setAdapter, since RecyclerView refuses to change stable ids once the
       // adapter has observers.
       visibleAppsAdapter.setHasStableIds(true);
        recyclerView.setAdapter(visibleAppsAdapter);
        if (isOnBoarding) {
            View next = view.findViewById(R.id.action_next);
            if(next != null){
                next.setOnClickListener(this);
            }
        } else {
            // On the main screen the save button lives in the activity layout, not in this
            // fragment's view, and must exist there. It is relabelled to Save.
            Button saveButton = getActivity().findViewById(R.id.action_next);
            saveButton.setText(R.string.save);
            saveButton.setOnClickListener(this);
        }
        // Started after the adapter is set because onCreateLoader reads its visible packages.
        LoaderManager.getInstance(this).initLoader(getAppLoaderId(), null, this);
        // The field is optional. When present, every edit searches with the full text, including
        // the empty string after it is cleared.
        final EditText text = view.findViewById(R.id.search_edit);
        if (text != null) {
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    search(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });
        }
    }



}
