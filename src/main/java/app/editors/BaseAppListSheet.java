/*
 * Base bottom sheet for editing one FocusProfile of an app; it opens fully expanded. onViewCreated
 * loads the profile in one of two ways: from saved state, if that state was saved under the same
 * subclass type code, or from the arguments as a fresh copy. It then lets the subclass build the
 * adapter over a working list and an original list. The adapter reports back through the listener
 * and callback methods: picker activities return a whitelisted package string, and a popup edits
 * the profile's config text. Save flushes the time ranges, stores the first profile with
 * installedApp through the block config store, and then dismisses the sheet.
 */
package app.editors;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.home.fragments.ExcludeAppsActivity;
import com.draterel.home.fragments.GoalAppsActivity;
import com.draterel.profile.AppProfileActivity;
import com.draterel.view.BaseActivity;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.blocklist2.BlockSettingsAdapter;
import app.util.AnalyticsTracker;

import java.util.ArrayList;

import app.restriction.AppProfile;

public abstract class BaseAppListSheet extends BottomSheetDialogFragment implements BlockSettingsAdapter.Listener,
        BlockSettingsAdapter.Callbacks, View.OnClickListener {

    protected BlockConfigStore database;
    /**
     * Built by the subclass in setupAdapter; the methods below take item 0 of its list as the
     * profile being edited.
     */
    BlockSettingsAdapter adapter;
    protected Context context;
    AppProfile installedApp;
    /**
     * The config text popup, kept so that a second tap while it is showing does not open another,
     * and so that onDestroyView can close it.
     */
    private Dialog dialog;

    /**
     * Forces the sheet to its expanded state when it is shown, instead of stopping at the
     * collapsed peek height.
     */
    private static void expandSheet(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout frameLayout = dialog.findViewById(R.id.design_bottom_sheet);

        BottomSheetBehavior behavior = BottomSheetBehavior.from(frameLayout);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Type code stored with the saved state and compared on restore, so lists saved by one sheet
     * type are not loaded into another.
     */
    abstract String getBlockType();

    /**
     * Must assign adapter. It is called from onViewCreated with 0 and false on both paths, so the
     * last two arguments do not vary here.
     */
    protected abstract void setupAdapter(ArrayList<FocusProfile> oldList, ArrayList<FocusProfile> orignalList,
                                         int type, boolean isGrayScaleDefaultTime);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> expandSheet(dialogInterface));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.recyclerview_btm_sheet, viewGroup, false);
    }

    @Override
    public void onMotivationClick(final FocusProfile profile, final String original) {

        // A new popup opens only when none exists or the previous one has closed.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.motivational_text_popup);
            dialog.findViewById(R.id.heading);
            dialog.show();
            final EditText body = dialog.findViewById(R.id.subheading);
            // The text field starts with profile.config; OK hands it to saveText together with the
            // original text for comparison.
            body.setText(profile.config);
            Button okButton = dialog.findViewById(R.id.active_got_it);
            okButton.setOnClickListener(v -> saveText(body, original, profile, v));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text popup belongs to the activity window, so it closes with the sheet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = requireContext();
        database = BlockConfigStore.getInstance(context);

        View close = view.findViewById(R.id.close);
        close.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.daysselector);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        Bundle args = getArguments();
        // Without arguments no adapter is built, and the list is given a null adapter.
        if (args != null) {
            // Example: state saved by the type "2" sheet is restored only into a sheet whose
            // getBlockType is "2"; any other type rebuilds from the arguments.
            if (savedInstanceState != null && savedInstanceState.containsKey("type")
                    && savedInstanceState.getString("type").equals(getBlockType())) {
                installedApp = savedInstanceState.getParcelable("app_saved");
                ArrayList<FocusProfile> old_list = savedInstanceState.getParcelableArrayList("old_list"),
                        original_list = savedInstanceState.getParcelableArrayList("orignal_list");
                setupAdapter(old_list, original_list, 0, false);
            } else {
                installedApp = args.getParcelable("installed_app");
                FocusProfile profile = args.getParcelable("block_config");
                ArrayList<FocusProfile> old_list = new ArrayList<>(1);
                // The profile is copied (with its own days) so edits do not change the argument,
                // which is the caller's own rule object. A clone is kept as the original so
                // changes can be compared or undone.
                profile = (FocusProfile) profile.clone();
                old_list.add(profile);
                ArrayList<FocusProfile> orignal_list = new ArrayList<>(1);
                orignal_list.add((FocusProfile) profile.clone());
                setupAdapter(old_list, orignal_list, 0, false);
            }

        }

        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        if (DrateRelApplication.getTrackingVersion() != 0)
            updateAdView();
    }

    protected void onPermissionResult() {
        adapter.ensureAccess();
    }

    @TargetApi(23)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 is handled as a permission result, 4 comes from the app picker and 5 from the
        // goal picker; a null result intent leaves the profile unchanged.
        if (requestCode == 3) {
            onPermissionResult();
        } else if (data != null && (requestCode == 4 || requestCode == 5)) {
            String excluded = data.getStringExtra("WHITE_LISTED");
            // The returned whitelist replaces the first profile's value, and the list is redrawn
            // to show it.
            adapter.getItems().get(0).whiteListedPackage = excluded;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddMoreClicked() {
        // Adding more apps closes this sheet without saving.
        dismiss();
    }

    @Override
    public void onOpenExcludedPicker(int position) {
        AnalyticsTracker.logEvent("GOAL_APPS");

        final Intent intent = new Intent(getActivity(), GoalAppsActivity.class);

        // The current whitelist and installedApp go to the picker so it opens with the present
        // selection; its result arrives in onActivityResult with code 5.
        FocusProfile profile = adapter.getItems().get(0);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("WHITE_LISTED", profile.whiteListedPackage);
        intent.putExtra("installed_app", installedApp);
        startActivityForResult(intent, 5);
    }

    @Override
    public void onOpenAppPicker(int position) {
        AnalyticsTracker.logEvent("WHITE_LIST_APPS");

        final Intent intent = new Intent(getActivity(), ExcludeAppsActivity.class);

        intent.putExtra("IS_EDIT", true);
        // Same as the goal picker but without installedApp; the result comes back with code 4.
        FocusProfile profile = adapter.getItems().get(0);
        intent.putExtra("WHITE_LISTED", profile.whiteListedPackage);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the adapter exists, so a restore then falls back to the
        // arguments.
        if (adapter != null) {
            // Pending time ranges are flushed into the items before they are written, so a
            // restored sheet keeps unsaved edits.
            adapter.saveTimeRanges();
            outState.putParcelableArrayList("orignal_list", adapter.getParentItems());
            outState.putParcelableArrayList("old_list", adapter.getItems());
            outState.putString("type", getBlockType());
            outState.putParcelable("app_saved", installedApp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public void onChanged() {
        AnalyticsTracker.logEventWithLabel(AppProfileActivity.class.getSimpleName(), "NOTIFICATION_DIALOG_SHOW");
        ((BaseActivity) getActivity()).showNotificationDialog(this);
    }

    @Override
    public void onSaveClicked() {
        // Time ranges are flushed first so the saved profile holds the edits made in the list. The
        // write runs asynchronously, and the sheet closes without waiting.
        adapter.saveTimeRanges();
        FocusProfile profile = adapter.getItems().get(0);
        database.saveRuleAsync(profile, installedApp);
        dismiss();
    }

    public void updateAdView() {
        View view = getView();
        // Runs only while the fragment is attached and has a view; both billing branches leave the
        // ad view gone.
        if (view != null && isAdded()) {
            View adView = view.findViewById(R.id.adView);
            if (!DrateRelApplication.isBillingEnabled()) {
                com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                adView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    private void saveText(EditText body, String original, FocusProfile profile, View view) {
        // The profile changes and the list redraws only when the text differs from what was shown;
        // the popup closes either way.
        if (!original.equals(body.getText().toString())) {
            profile.config = body.getText().toString();
            adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
