/*
 * Lists apps and sites from a cursor, each with a switch showing whether its package is in a set
 * of visible packages, optionally below a fixed header row. The set starts from a comma-separated
 * string and is turned back into one by joinVisiblePackages. A row click does not change the set
 * here: it hands the package and the live set to SelectionListener, then redraws the row so the
 * switch shows whatever the listener did.
 */
package app.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import app.util.ClientProvider;
import app.util.Logger;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import app.icon.AppIconUrl;
import app.icon.FaviconUrl;
import app.ui.BaseCursorAdapter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

public class VisibleAppsAdapter extends BaseCursorAdapter {

    protected final Context context;
    private final WeakReference<SelectionListener> selectionListenerRef;
    /**
     * Picasso client from ClientProvider, used for every row icon.
     */
    private final Picasso imageLoader;
    /**
     * 1 with a header and 0 without; adapter position p shows cursor row p - headerOffset.
     */
    private final int headerOffset;

    /**
     * Packages whose switch shows on; the same set object is handed to the listener and returned
     * by getVisiblePackages.
     */
    private HashSet<String> visiblePackages = new HashSet<>();
    private boolean showHeader;

    public VisibleAppsAdapter(Context context,
                              String packages,
                              boolean showHeader,
                              WeakReference<SelectionListener> listenerRef) {
        this.context = context;
        this.showHeader = showHeader;
        this.headerOffset = showHeader ? 1 : 0;
        this.selectionListenerRef = listenerRef;
        this.imageLoader = ClientProvider.getClient(context);
        // Example: "a,b,c" gives {a, b, c}; a null string leaves the set empty.
        if (packages != null) {
            visiblePackages.addAll(Arrays.asList(packages.split(",")));
        }
    }

    /**
     * The caller must have moved the cursor to this package's row, because type and app_name are
     * read from it. Title and icon reload only when the holder's tagged package changes, while the
     * switch is rebound every time.
     */
    private void bindAppRow(VisibleAppHolder holder, String packageName) {

        String holderPackage = (String) holder.titleView.getTag();

        if (holderPackage == null || !holderPackage.equals(packageName)) {

            int type = cursor.getInt(getColumnIndex("type"));

            holder.titleView.setTag(packageName);
            holder.titleView
                    .setText(type == 1 ? packageName : cursor.getString(getColumnIndex("app_name")));

            // Cancels any icon still loading for the previous package before loading the new one.
            imageLoader.cancelRequest(holder.iconView);

            if (type == 1) {
                imageLoader.load(FaviconUrl.forSite(packageName))
                        .into(holder.iconView);
            } else {
                imageLoader.load(AppIconUrl.forPackage(packageName))
                        .into(holder.iconView);
            }
        }
        holder.visibilityToggle.setChecked(visiblePackages.contains(packageName));
    }

    /**
     * Without a listener nothing changes and the row is not redrawn. NO_POSITION (-1) maps to a
     * negative cursor position, where moveToPosition fails and the click is ignored.
     */
    private void toggleAppVisibility(int pos) {
        if (cursor.moveToPosition(pos - headerOffset)) {
            String packageName = cursor.getString(getColumnIndex("package_name"));
            SelectionListener listener = selectionListenerRef != null ? selectionListenerRef.get() : null;
            if (listener != null) {
                listener.onVisibilityChanged(packageName, visiblePackages);
                notifyItemChanged(pos);
            }
        }
    }

    @Override
    public int getItemCount() {
        return showHeader ? getBaseItemCount() + 1 : getBaseItemCount();
    }

    @Override
    public long getItemId(int position) {
        int idType = getItemViewType(position);
        int id;
        // Content rows use the package name's hash, which follows the package across cursor swaps;
        // other rows get -(type + 1), so the header is -6.
        if (idType == 2) {
            cursor.moveToPosition(position - headerOffset);
            String packageName = cursor.getString(getColumnIndex("package_name"));
            id = packageName.hashCode();
        } else {
            id = -(idType + 1); // To ensure unique id for all views
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && position == 0) {
            return 5;
        }
        // The base gives the content type, or the empty row's type while there are no apps.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VisibleAppHolder) {
            VisibleAppHolder appHolder = (VisibleAppHolder) viewHolder;
            if (cursor.moveToPosition(position - headerOffset)) {
                String packageName = cursor.getString(getColumnIndex("package_name"));
                bindAppRow(appHolder, packageName);
            }
        } else if (viewHolder instanceof ScreenTimeHeaderHolder) {
            ScreenTimeHeaderHolder titleHolder = (ScreenTimeHeaderHolder) viewHolder;
            titleHolder.headerView.setText(R.string.visible_apps);
            titleHolder.subheadingView.setText(R.string.hint_visible_to_kid);
        } else
            super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 2) {
            Logger.log("Bind onCreateViewHolder");
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.apps_to_show_item, parent, false);
            return new VisibleAppHolder(root, this);
        } else if (type == 5) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screen_time_header, parent, false);
            return new ScreenTimeHeaderHolder(root);
        }

        return super.onCreateViewHolder(parent, type);
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.no_app_found;
    }

    @Override
    public void swapCursor(Cursor newCursor) {
        // The empty flag is updated before notifying, so getItemViewType sees the new row count
        // when rows rebind.
        this.cursor = newCursor;
        this.empty = getCursorCount() == 0;
        notifyDataSetChanged();
    }

    public HashSet<String> getVisiblePackages() {
        // Returns the live set, not a copy; changes made through it show on the next bind.
        return visiblePackages;
    }

    public String joinVisiblePackages() {
        // Each package gets a leading comma and the first one is dropped: {a, b} gives "a,b" in
        // HashSet iteration order. An empty set makes substring(1) throw on the empty builder, so
        // null is returned.
        try {
            StringBuilder packages = new StringBuilder();
            for (String s : visiblePackages) {
                packages.append(",").append(s);
            }
            return packages.substring(1);
        } catch (Exception e) {
        }
        return null;
    }

    public interface SelectionListener {
        void onVisibilityChanged(String packageName, HashSet<String> set);
    }

    static class VisibleAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final VisibleAppsAdapter adapter;
        public ImageView iconView;
        public TextView titleView;
        SwitchMaterial visibilityToggle;

        VisibleAppHolder(View itemView, VisibleAppsAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            visibilityToggle = itemView.findViewById(R.id.selected);
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            adapter.toggleAppVisibility(pos);

        }
    }

    public static class ScreenTimeHeaderHolder extends RecyclerView.ViewHolder {

        public MaterialTextView headerView, subheadingView;

        ScreenTimeHeaderHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header);
            subheadingView = itemView.findViewById(R.id.subheading);
        }
    }
}
