package com.draterel.launcher.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.activity.MainActivity;
import com.draterel.view.BaseActivity;
import com.kidzoye.parentalcontrol.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.AppNavigator;

/**
 * The child's launcher: the usable apps the parent picked (prefs "usable_apps"), narrowed by the
 * search box, each opened with a tap. "Parent mode" opens the parent's screen (MainActivity) once
 * the parent password (lock_mode_password) is entered. It is the HOME screen when set as the
 * default launcher, and the screen blocked apps are sent back to.
 */
public class SearchActivity extends BaseActivity {

    /**
     * apps holds every usable app sorted by label. shownApps is the subset that matches the
     * search, and adapter positions index shownApps.
     */
    private final List<LaunchableApp> apps = new ArrayList<>();
    private final List<LaunchableApp> shownApps = new ArrayList<>();
    private final AppsAdapter adapter = new AppsAdapter();
    private EditText searchEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }

    @Override
    protected void initViews() {
        searchEdit = findViewById(R.id.search_edit);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.parent_mode).setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return: the parent may have changed the usable apps meanwhile.
        loadApps();
    }

    /**
     * Rebuilds the list from "usable_apps", a comma-separated list of package names. When the key
     * is missing, no apps are shown.
     */
    private void loadApps() {
        apps.clear();
        PackageManager pm = getPackageManager();
        String usable = prefs.getString("usable_apps", null);
        if (usable != null) {
            for (String packageName : usable.split(",")) {
                // A package without a launcher entry has no launch intent, so it is left out
                // rather than shown as a row that cannot open.
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    continue;
                }
                try {
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    // A package listed twice in the preference appears twice, because nothing here
                    // removes duplicates.
                    apps.add(new LaunchableApp(pm.getApplicationLabel(info).toString(),
                            pm.getApplicationIcon(info), launchIntent));
                } catch (PackageManager.NameNotFoundException e) {
                    // uninstalled since it was picked
                }
            }
        }
        // The list is sorted once here, and filter() keeps this order because it copies apps in
        // sequence.
        Collections.sort(apps, (a, b) -> a.label.compareToIgnoreCase(b.label));
        // Runs the filter instead of showing everything, so the text already in the search box
        // still applies after a reload.
        filter();
    }

    private void filter() {
        // Query and labels are lowercased with the same locale. A blank query trims to "", which
        // every label contains, so all apps show.
        String query = searchEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
        shownApps.clear();
        for (LaunchableApp app : apps) {
            if (app.label.toLowerCase(Locale.getDefault()).contains(query)) {
                shownApps.add(app);
            }
        }
        // The whole list may change at once, so per-item notifications would not fit.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.parent_mode) {
            askParentPassword();
        }
    }

    private void askParentPassword() {
        EditText passwordField = new EditText(this);
        // Opens the number keypad and masks the digits as they are typed.
        passwordField.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordField.setHint(R.string.password_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.enter_parent_password)
                .setView(passwordField)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // With no stored password, no input matches, so parent mode cannot be opened.
                    String password = prefs.getString("lock_mode_password", null);
                    if (password != null && password.equals(passwordField.getText().toString())) {
                        // The tracker lets the parent use every app until a usable one is opened.
                        AppNavigator.toggleTrackerService(this, false, true, false);
                        startActivity(new Intent(this, MainActivity.class));
                    } else {
                        showMessage(R.string.wrong_password);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // A home screen stays put: back does not leave it for the app underneath.
    }

    /**
     * Label, icon and launch intent, captured when the list is loaded.
     */
    private static class LaunchableApp {
        final String label;
        final Drawable icon;
        final Intent launchIntent;

        LaunchableApp(String label, Drawable icon, Intent launchIntent) {
            this.label = label;
            this.icon = icon;
            this.launchIntent = launchIntent;
        }
    }

    private class AppsAdapter extends RecyclerView.Adapter<AppHolder> {

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            LaunchableApp app = shownApps.get(position);
            holder.icon.setImageDrawable(app.icon);
            holder.title.setText(app.label);
        }

        @Override
        public int getItemCount() {
            return shownApps.size();
        }
    }

    private class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION when a row is tapped while the list is being rebuilt.
            // Such a tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                startActivity(shownApps.get(position).launchIntent);
            }
        }
    }
}
