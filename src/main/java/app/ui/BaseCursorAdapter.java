/*
 * RecyclerView adapter base that shows either a single placeholder row or one row per cursor row.
 * swapCursor sets the empty flag, and together with loading this flag decides both the row count
 * and the view type. The class itself creates and binds only the empty-state row, filling it from
 * the getEmptyTextRes and getEmptyDescRes hooks. Column indexes looked up through getColumnIndex
 * are cached by name.
 */
package app.ui;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;

import java.util.HashMap;

import app.dashboard.EmptyViewHolder;

public abstract class BaseCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int LOADER_ITEM = 0;

    protected static final int ZERO_ITEM = 1;

    protected static final int CONTENT_ITEM = 2;

    private final HashMap<String, Integer> columnIndexCache = new HashMap<>();

    protected Cursor cursor;

    /**
     * Starts true, so until a cursor arrives the list shows the single empty row.
     */
    protected boolean empty = true;

    protected boolean loading = false;

    /**
     * A list with no rows at all (listEmpty), as against a search with no results (searchEmpty).
     * AppListAdapter reads listEmpty; nothing sets it, so it stays false.
     */
    protected boolean listEmpty;

    protected boolean searchEmpty;

    /**
     * millis is unboxed, so null throws. Seconds are dropped once an hour is reached: 3,725,000 ms
     * gives 01 hrs 02 mins, 125,000 ms gives 02 mins 05 sec and 120,000 ms gives 02 mins.
     */
    public static String formatDurationLong(Long millis) {
        String durationStr;
        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60));

        if (hour > 0) {
            durationStr = String.format("%02d hrs %02d mins", hour, minute);
        } else {
            if (minute > 0) {
                durationStr = second > 0 ? String.format("%02d mins %02d sec", minute, second) : String.format("%02d mins", minute);
            } else {
                durationStr = String.format("%02d sec", second);
            }
        }
        return durationStr;
    }

    /**
     * Follows the same rules with short units: 125,000 ms gives 02m 05s.
     */
    public static String formatDurationShort(Long millis) {
        String durationStr;
        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60));

        if (hour > 0) {
            durationStr = String.format("%02dh %02dm", hour, minute);
        } else {
            if (minute > 0) {
                durationStr = second > 0 ? String.format("%02dm %02ds", minute, second) : String.format("%02dm", minute);
            } else {
                durationStr = String.format("%02ds", second);
            }
        }
        return durationStr;
    }

    @Override
    public int getItemCount() {
        return getBaseItemCount();
    }

    /**
     * The count of this class, for subclasses that add rows of their own around it.
     */
    public int getBaseItemCount() {

        // A loading or empty list counts as exactly one row, whatever the cursor holds.
        if (loading || empty)
            return 1;

        return getCursorCount();
    }

    @Override
    public int getItemViewType(int position) {

        // empty is tested first, so a list that is both empty and loading shows the empty row, not
        // the loader.
        if (empty)
            return ZERO_ITEM;
        if (loading)
            return LOADER_ITEM;
        else
            return CONTENT_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EmptyViewHolder) {

            EmptyViewHolder zeroViewHolder = (EmptyViewHolder) holder;

            // -1 is the no-resource value from the hooks below; the hint is hidden when there is
            // none, and the grant button is always hidden here.
            if (getEmptyTextRes() != -1)
                zeroViewHolder.zeroText.setText(getEmptyTextRes());

            if (getEmptyDescRes() == -1)
                zeroViewHolder.zeroHint.setVisibility(View.GONE);
            else
            {
                zeroViewHolder.zeroHint.setVisibility(View.VISIBLE);
                zeroViewHolder.zeroHint.setText(getEmptyDescRes());
            }
            zeroViewHolder.grantButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ZERO_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zero_result_item, parent, false);
            return new EmptyViewHolder(v);
        }

        // Only ZERO_ITEM gets a holder here; any other view type yields null.
        return null;
    }

    protected int getColumnIndex(String columnName) {

        // Each name is looked up on the cursor once; a -1 returned for a missing column is cached
        // too.
        Integer columnIndex = columnIndexCache.get(columnName);

        if (columnIndex == null) {

            columnIndex = cursor.getColumnIndex(columnName);
            columnIndexCache.put(columnName, columnIndex);
        }

        return columnIndex;
    }

    protected int getCursorCount() {

        // A null cursor counts as zero rows.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * The empty row's text and hint; -1 means none.
     */
    public int getEmptyTextRes() {
        return -1;
    }

    public int getEmptyDescRes() {
        return -1;
    }

    /**
     * Loads the adapter's data; subclasses that build rows from the cursor override it.
     */
    public void loadCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    public void swapCursor(Cursor cursor) {

        // A null cursor always replaces the current one and triggers a refresh, while an equal
        // non-null cursor is ignored; loading is left unchanged.
        if (cursor == null || !cursor.equals(this.cursor)) {
            this.cursor = cursor;
            this.empty = getCursorCount() == 0;
            notifyDataSetChanged();
        }
    }
}
