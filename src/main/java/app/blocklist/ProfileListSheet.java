/*
 * Bottom sheet that lists a profile's rules through DaysSelectorAdapter and acts on the adapter's
 * callbacks: edit a rule, edit the app list, add a limit, or delete the whole profile. Its
 * arguments bundle carries the profile under "installed_app" and an int "type", and each action
 * hands that bundle on to the screen it opens. Each navigating action first checks that the sheet
 * is still attached to a BaseActivity, then opens the next screen, dismisses itself and logs an
 * analytics event. Deletion waits for a confirmation dialog and removes stored configs either by
 * profile name or by package name.
 */
package app.blocklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.dashboard.DaysSelectorAdapter;
import app.editors.EditAppsSheet;
import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.util.AnalyticsTracker;
import app.util.AppNavigator;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.ConfirmDialogFragment;
import com.draterel.profile.AppProfileActivity;
import com.draterel.profile.CreateProfileActivity;
import com.draterel.view.BaseActivity;

public class ProfileListSheet extends BottomSheetDialogFragment implements DaysSelectorAdapter.ExpandListener {

    /**
     * Set in onViewCreated and used later by the delete confirmation callback, which runs after
     * the view exists.
     */
    private Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expend_recyclerview_btm_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = requireContext();
        RecyclerView daysSelector = view.findViewById(R.id.daysselector);
        daysSelector.setLayoutManager(new LinearLayoutManager(appContext));
        daysSelector.addItemDecoration(new DividerItemDecoration(appContext, DividerItemDecoration.VERTICAL));
        Bundle b = getArguments();
        // Arguments must be set, with an "installed_app" parcelable, before the sheet is shown.
        // The whole bundle also goes to the adapter.
        AppProfile profile = b.getParcelable("installed_app");
        daysSelector.setAdapter(new DaysSelectorAdapter(appContext, this, profile, b));
    }


    @Override
    public void onEditRule(AppProfile appProfile, FocusProfile rule) {
        BaseActivity parent = (BaseActivity) getActivity();
        // Returns quietly when the sheet is detached, because navigation needs a live host
        // activity.
        if (parent == null || !isAdded()) {
            return;
        }
        // Reads the int "type" from the same arguments. If it is absent, Bundle.getInt gives 0.
        AppNavigator.showBlockFragment(appProfile, rule, false, parent, getArguments().getInt("type"));
        dismiss();
        AnalyticsTracker.logEvent("EXPEND_EDIT");
    }

    @Override
    public void onDeleteItem(AppProfile profile) {
        AnalyticsTracker.logEvent("EXPEND_DELETE_ALL");
        // Nothing is deleted until the user confirms; cancelling only logs an event.
        ConfirmDialogFragment.newInstance(R.string.confirm_delete,
                R.string.confirm_delete_profile, R.string.cancel, R.string.delete,
                new ConfirmDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // An AppSettings is deleted by its profileName and any other AppProfile by
                        // its packageName. The sheet dismisses right after making the call.
                        if (profile instanceof AppSettings) {
                            AppSettings appSettings = (AppSettings) profile;
                            BlockConfigStore.getInstance(appContext).deleteByProfileAsync(appSettings.profileName);
                        } else {
                            BlockConfigStore.getInstance(appContext).deleteByPackageAsync(profile.packageName);
                        }
                        dismiss();
                        AnalyticsTracker.logEvent("EXPEND_DELETE_ALL_Y");
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsTracker.logEvent("EXPEND_DELETE_ALL_N");
                    }
                }).show(getParentFragmentManager(), "confirmation");
    }

    @Override
    public void onEditItem(AppProfile profile) {
        BaseActivity parent = (BaseActivity) getActivity();
        if (parent == null || !isAdded()) {
            return;
        }
        Bundle bundle = getArguments();
        final FragmentManager manager = parent.getSupportFragmentManager();
        EditAppsSheet sheet = new EditAppsSheet();
        // The new sheet receives this sheet's own arguments bundle, so it sees the same profile
        // and type.
        sheet.setArguments(bundle);
        sheet.show(manager, sheet.getTag());
        dismiss();
        AnalyticsTracker.logEvent("EXPEND_EDIT_APPS");
    }

    @Override
    public void onAddLimit(AppProfile appProfile) {
        BaseActivity parent = (BaseActivity) getActivity();
        if (parent == null || !isAdded()) {
            return;
        }
        Bundle bundle = getArguments();
        // AppSettings profiles open CreateProfileActivity and all others open AppProfileActivity.
        // Both receive every argument as intent extras.
        Intent i = (appProfile instanceof AppSettings) ?
                new Intent(parent, CreateProfileActivity.class) :
                new Intent(parent, AppProfileActivity.class);
        i.putExtras(bundle);
        parent.startActivity(i);
        dismiss();
        AnalyticsTracker.logEvent("EXPEND_ADD");
    }
}
