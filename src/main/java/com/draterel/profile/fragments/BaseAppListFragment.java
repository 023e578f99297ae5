/*
 * Shows and edits the FocusProfile rules of one type, given by getType(), for a single app's
 * AppProfile in a RecyclerView. onViewCreated loads the profile from saved state, from the
 * activity's intent extras, or by package name from BlockConfigStore. It then hands setupList a
 * list with a fresh rule of that type at index 0, followed by the profile's existing rules of the
 * same type. Edits come back through the adapter's listener callbacks. On save, inside
 * AppProfileActivity only item 0 is stored; in any other host the profile's rules of other types
 * are stored together with the whole adapter list.
 */
package com.draterel.profile.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.home.fragments.ExcludeAppsActivity;
import com.draterel.home.fragments.GoalAppsActivity;
import com.draterel.profile.AppProfileActivity;
import com.draterel.view.BaseActivity;

import java.util.ArrayList;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.blocklist2.BlockSettingsAdapter;
import app.editors.BaseFragment;
import app.util.AnalyticsTracker;

import app.restriction.AppProfile;

import callbacks.ProfileCallback;

public abstract class BaseAppListFragment extends BaseFragment implements BlockSettingsAdapter.Listener, BlockSettingsAdapter.Callbacks, View.OnClickListener {

    /**
     * Set in onViewCreated and null before it runs.
     */
    protected Context context;
    protected BlockConfigStore repository;
    /**
     * Built by the subclass in setupList; item 0 of its list is the draft rule that the add, save
     * and picker-result code read.
     */
    BlockSettingsAdapter adapter;
    /**
     * The app whose rules are edited; it stays null when the intent has neither installed_app nor
     * a package_name.
     */
    AppProfile profile;
    /**
     * Motivation text popup, kept so that only one is open at a time and so it can be closed with
     * the view.
     */
    private Dialog dialog;

    // Profiles of other types from the saved app, followed by the adapter's current list.
    private ArrayList<FocusProfile> collectAppList() {
        if (adapter != null) {
            adapter.saveTimeRanges();
            ArrayList<FocusProfile> appList = adapter.getItems();

            ArrayList<FocusProfile> newList = new ArrayList<FocusProfile>();

            ArrayList<FocusProfile> oldFocusProfiles = profile.profiles;
            if (oldFocusProfiles != null) {
                for (FocusProfile rule : oldFocusProfiles) {
                    if (!rule.type.equals(getType())) {
                        newList.add(rule);
                    }
                }
            }
            if (appList != null) {
                newList.addAll(appList);
            }
            return newList;
        }
        return null;
    }

    /**
     * Writes the edited text into the clicked rule's config and redraws the list only when it
     * differs from oldText; the popup closes either way.
     */
    private void applyTextChange(EditText editText, String oldText, FocusProfile clickedProfile, View v) {
        String newText = editText.getText().toString();
        if ((!oldText.equals(newText))) {
            clickedProfile.config = editText.getText().toString();
            adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }

    /**
     * Must create the adapter and assign it to the adapter field, because onViewCreated attaches
     * that field right after this call. Both calls here pass null for newList, 0 for
     * defaultLockScreen and false for isServiceUpdate.
     */
    protected abstract void setupList(ArrayList<FocusProfile> oldList, ArrayList<FocusProfile> newList, int defaultLockScreen, Bundle bundle, boolean isServiceUpdate);

    /**
     * Rule type this fragment shows; rules in profile.profiles are split by equality with this
     * value.
     */
    abstract String getType();


    /**
     * Runs when a result with request code 3 arrives.
     */
    protected void reloadAdapter() {
        if (adapter != null) {
            adapter.ensureAccess();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Time edits are flushed into the items first so the parceled list holds them; with no
        // adapter nothing is saved, so a restore falls back to the intent.
        if (adapter != null) {
            adapter.saveTimeRanges();
            bundle.putParcelableArrayList("old_list", adapter.getItems());
            bundle.putString("type", getType());
            bundle.putParcelable("app_saved", profile);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        repository = BlockConfigStore.getInstance(context);

        RecyclerView recyclerView = view.findViewById(R.id.daysselector);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // Saved state is reused only when a fragment of the same type wrote it; that saved
            // list already carries the draft at index 0, so no new draft is added.
            if (savedInstanceState != null && savedInstanceState.containsKey("type") && savedInstanceState.getString("type").equals(getType())) {
                profile = savedInstanceState.getParcelable("app_saved");
                setupList(savedInstanceState.getParcelableArrayList("old_list"), null, 0, bundle, false);
            } else {
                if (bundle.containsKey("installed_app")) {
                    profile = bundle.getParcelable("installed_app");
                } else {
                    String packageName = bundle.getString("package_name");
                    if (packageName != null) {
                        // Builds the profile from stored rules; the app name comes from the first
                        // rule, so for a list of two rules the first rule's appName is used.
                        AppProfile profile = new AppProfile();
                        profile.packageName = packageName;
                        ArrayList<FocusProfile> list = repository.getRulesForPackage(packageName);
                        profile.profiles = list;
                        if (list != null && list.size() > 0) {
                            profile.appName = list.get(0).appName;
                        }
                        this.profile = profile;
                    }
                }
                // Index 0 is a new empty rule of this type, the draft; e.g. a profile holding two
                // rules of this type and one of another gives a list of three: the draft, then
                // those two.
                ArrayList<FocusProfile> focusProfiles = new ArrayList<>(3);
                focusProfiles.add(new FocusProfile(getType()));
                if (profile != null) {
                    if (profile.profiles != null) {
                        for (FocusProfile rule : profile.profiles) {
                            if (rule.type.equals(getType())) {
                                focusProfiles.add(rule);
                            }
                        }
                    }
                }
                setupList(focusProfiles, null, 0, bundle, false);
            }
        }
        // Attached after setupList so the adapter built there is the one shown.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onMotivationClick(final FocusProfile clickedProfile, String oldText) {
        // A click while the popup is already showing is ignored.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.motivational_text_popup);

            dialog.findViewById(R.id.heading);

            dialog.show();

            final EditText editText = dialog.findViewById(R.id.subheading);
            editText.setText(clickedProfile.config);

            Button okbutton = dialog.findViewById(R.id.active_got_it);
            okbutton.setOnClickListener(v -> applyTextChange(editText, oldText, clickedProfile, v));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text popup belongs to the activity window, so it closes with the screen.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onChanged() {
        // The host must be a BaseActivity, or this cast fails.
        AnalyticsTracker.logEventWithLabel(AppProfileActivity.class.getSimpleName(), "NOTIFICATION_DIALOG_SHOW");
        ((BaseActivity) getActivity()).showNotificationDialog(this);
    }

    @Override
    public void onAddMoreClicked() {
        adapter.saveTimeRanges();
        // Item 0 is the draft being added. A copy is kept in the profile so that later edits to
        // the draft do not change the entry just added. The save runs later on the executor and
        // writes the new row id into the object it is given, so the copy is the one saved.
        FocusProfile newProfile = new FocusProfile(adapter.getItems().get(0));
        // Inside AppProfileActivity only the copy is stored; elsewhere every rule of the app is
        // rewritten.
        if (getActivity() instanceof AppProfileActivity) {
            repository.saveRuleAsync(newProfile, profile);
        } else {
            ArrayList<FocusProfile> newList = collectAppList();
            // The merged list holds the draft object itself, so indexOf finds it and the copy
            // takes its place before the whole list is saved.
            newList.set(newList.indexOf(adapter.getItems().get(0)), newProfile);
            repository.saveRulesAsync(newList, profile);
        }
        // Keeps the in-memory profile in step with what was saved; the host is then told through
        // ProfileCallback, which it must implement.
        profile.profiles.add(newProfile);

        ((ProfileCallback) getActivity()).onProfileAdded();
    }

    @Override
    public void onSaveClicked() {
        // Inside AppProfileActivity only the draft at index 0 is saved; otherwise collectAppList
        // rewrites all of the app's rules, keeping the other types from the profile.
        if (getActivity() instanceof AppProfileActivity) {
            adapter.saveTimeRanges();
            FocusProfile profile = adapter.getItems().get(0);
            repository.saveRuleAsync(profile, this.profile);
        } else {
            ArrayList<FocusProfile> newList = collectAppList();
            repository.saveRulesAsync(newList, profile);
        }
        // getActivity() is null once the fragment is detached, and then the finish is skipped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 only reloads the adapter and needs no data; codes 4 and 5 need a result intent.
        if (requestCode == 3) {
            reloadAdapter();
        } else if (data != null) {
            // 4: excluded apps picker, 5: goal apps picker
            if (requestCode == 4 || requestCode == 5) {
                if (adapter.getItems() != null) {
                    // Both pickers return the chosen packages as WHITE_LISTED, and the value is
                    // stored on item 0 whatever position opened the picker.
                    adapter.getItems().get(0).whiteListedPackage = data.getStringExtra("WHITE_LISTED");
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onClick(View v) {
    }

    protected boolean isProUser() {
        // Pro status is read from the application's billing flag.
        return DrateRelApplication.isBillingEnabled();
    }

    @Override
    public void onOpenAppPicker(int position) {
        AnalyticsTracker.logEvent("WHITE_LIST_APPS");
        // Opens ExcludeAppsActivity with the rule's current list; its answer comes back as request
        // code 4.
        Intent intent = new Intent(getActivity(), ExcludeAppsActivity.class);
        intent.putExtra("WHITE_LISTED", adapter.getItems().get(position).whiteListedPackage);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onOpenExcludedPicker(int position) {
        AnalyticsTracker.logEvent("GOAL_APPS");
        // Opens GoalAppsActivity with request code 5 and also passes the whole profile under
        // installed_app.
        Intent intent = new Intent(getActivity(), GoalAppsActivity.class);
        intent.putExtra("WHITE_LISTED", adapter.getItems().get(position).whiteListedPackage);
        intent.putExtra("installed_app", profile);
        startActivityForResult(intent, 5);
    }
}
