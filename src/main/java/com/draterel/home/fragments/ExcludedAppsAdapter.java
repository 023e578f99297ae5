/*
 * Shows installed apps in a RecyclerView, one row per app with a switch that is checked when the
 * package is in a selected set. The set is seeded from a comma-separated package string. Until
 * setApps is called, the adapter shows a single loading row (view type 1). After that it shows one
 * app row (view type 0) per list entry. Row clicks go to onItemClick, which passes the package to
 * a weakly held ActionListener and rebinds the row; onItemClick itself never edits the selection
 * set.
 */
package com.draterel.home.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;

import app.blocklist2.AppListAdapter;
import app.dashboard.ProfileViewHolder;
import com.squareup.picasso.Picasso;
import app.util.AppRepository;
import app.util.ClientProvider;
import app.icon.AppIconUrl;
import app.holder.ExcludedAppViewHolder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExcludedAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ProfileViewHolder.ItemClickListener {


    protected final Context appContext;
    private final Picasso imageLoader;
    /**
     * Held weakly so the adapter does not keep the listener alive; once the reference is cleared,
     * a click only rebinds its row.
     */
    private final WeakReference<AppListAdapter.ActionListener> listener;
    private List<AppRepository.AppInfo> apps;
    /**
     * False until setApps is first called; getItemCount and getItemViewType use it to pick between
     * the loading row and the app rows.
     */
    private boolean loaded;

    /**
     * Package names whose switches show as checked. getSelectedPackages returns this same set, so
     * changes made through it show at the next bind.
     */
    private final Set<String> selectedPackages = new HashSet<>();

    ExcludedAppsAdapter(Context context, String excludedPackage, WeakReference<AppListAdapter.ActionListener> listener) {
        // Keeps the application context instead of the caller's, so the adapter does not hold on
        // to an activity.
        appContext = context.getApplicationContext();
        this.listener = listener;
        this.imageLoader = ClientProvider.getClient(context);
        if (excludedPackage != null) {
            // Example: "a.b,c.d" adds "a.b" and "c.d". An empty string adds one empty entry, which
            // matches no package.
            selectedPackages.addAll(Arrays.asList(excludedPackage.split(",")));
        }


    }

    private void bindAppItem(ExcludedAppViewHolder holder, AppRepository.AppInfo app) {
        holder.title.setText(app.appName);

        // Cancelling first stops an earlier icon load for this recycled holder from finishing
        // after, and overwriting, the new one.
        imageLoader.cancelRequest(holder.icon);
        imageLoader.load(AppIconUrl.forPackage(app.packageName)).into(holder.icon);

        holder.selectSwitch.setChecked(selectedPackages.contains(app.packageName));
    }

    @Override
    public int getItemCount() {
        // Worked values: before setApps the count is 1 (the loading row); after setApps(null) it
        // is 0; after a list of 5 it is 5.
        return !loaded ? 1 : apps != null ? apps.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the list shows either all loading rows or all app
        // rows, never a mix.
        return loaded ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // App rows are ExcludedAppViewHolders, which extend ProfileViewHolder; the loading row is
        // neither.
        if (viewHolder instanceof ProfileViewHolder) {
            ExcludedAppViewHolder holder = (ExcludedAppViewHolder) viewHolder;
            AppRepository.AppInfo app = apps.get(position);
            bindAppItem(holder, app);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.excluded_app_item, parent, false);
            return new ExcludedAppViewHolder(view, this);
        } else {
            View loadingView = inflater.inflate(R.layout.zero_result_progress, parent, false);
            return new LoadingViewHolder(loadingView);
        }

    }

    @Override
    public void onItemClick(int position) {
        // NO_POSITION is a position that is no longer valid, such as a row removed mid-click.
        if (position == RecyclerView.NO_POSITION) return;
        AppListAdapter.ActionListener actionListener = listener.get();
        if (actionListener != null) {
            // Indexes the list given to setApps, so clicks are only expected once apps are loaded.
            AppRepository.AppInfo appInfo = apps.get(position);
            actionListener.onPackageAction(appInfo.packageName, 1);
        }
        // Rebinds the row so its switch is read again from selectedPackages.
        notifyItemChanged(position);
    }

    void clearSelection() {
        if (selectedPackages != null) {
            // Empties the selection and redraws every row, so all switches turn off.
            selectedPackages.clear();
            notifyDataSetChanged();
        }
    }

    public Set<String> getSelectedPackages() {
        return selectedPackages;
    }

    void setApps(List<AppRepository.AppInfo> appInfoList) {
        this.loaded = true;
        // Keeps the caller's list itself, and getItemCount, onBindViewHolder and onItemClick index
        // straight into it.
        this.apps = appInfoList;
        notifyDataSetChanged();
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
