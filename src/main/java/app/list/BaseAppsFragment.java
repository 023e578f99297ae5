/*
 * Sets up a list screen whose rows come from a cursor loader. onViewCreated prepares the
 * preferences, the recycler view and the args bundle that search and subclasses share. A subclass
 * supplies the loader id and the loader callbacks, and buildSortOrder turns a sort option into an
 * SQL ORDER BY string.
 */
package app.list;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.BaseDrateRelFragment;

import app.util.PreferenceStore;

import app.dashboard.AppUsageAdapter;

public abstract class BaseAppsFragment extends BaseDrateRelFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected RecyclerView recyclerView;
    public AppUsageAdapter adapter;
    protected PreferenceStore settings;
    /**
     * Last text passed to search.
     */
    protected String query;
    /**
     * One bundle kept for the life of the view, so the query and the sort order written into it at
     * different times travel together to onCreateLoader.
     */
    protected Bundle args;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_apps, container, false);
    }

    protected abstract int getAppLoaderId();

    protected boolean shouldAddDivider() {
        return true;
    }


    /**
     * Subclasses must call this before touching settings, recyclerView or args.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = PreferenceStore.getInstance(context);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (shouldAddDivider()) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
         args = new Bundle();
    }

     /**
      * Option 3 gives "total_launches DESC,app_name ASC". Option 2 prepends the saved
      * block_filter, or nothing if none is stored. Option 1 or any other value gives just
      * "app_name ASC".
      */
     String buildSortOrder(int option) {
        StringBuilder sortOrder = new StringBuilder();
        if (option == 2) {
            String blockFilter = settings.getString("block_filter", null);
            if (blockFilter != null) {
                sortOrder.append(blockFilter);
            }
        } else if (option == 3) {
            sortOrder.append("total_launches").append(" DESC,");
        } else if (option == 4) {
            sortOrder.append("time_in_forground").append(" DESC,");
        } else if (option == 5) {
            sortOrder.append("pinned").append(" DESC,");
        }
        sortOrder.append("app_name").append(" ASC");
        return sortOrder.toString();
    }

    /**
     * Restarting rather than initializing the loader makes it query again with the new text.
     */
    public void search(String query) {
        this.query = query;
        args.putString("query", query);
        LoaderManager.getInstance(this).restartLoader(getAppLoaderId(), args, this);

    }

}
