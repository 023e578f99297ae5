/*
 * Builds a two-row dashboard list whose rows are the quick-actions and profiles headings. The
 * constructor reads each heading's saved position from PreferenceStore and sorts the items once,
 * so the order is fixed for the adapter's lifetime. Each row is bound by taking the heading title
 * at the same index from that sorted list. getItems hands out the same list, so callers see and
 * can change what the rows bind to.
 */
package app.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int[] headingIds;
    private final ArrayList<DashboardItem> items;

    public DashboardAdapter(Context context) {
        headingIds = new int[]{R.string.quick_actions, R.string.profiles};

        items = new ArrayList<>(2);
        PreferenceStore store = PreferenceStore.getInstance(context);
        // The defaults 0 and 1 put quick actions first when nothing is saved; a saved value of 3
        // for quick actions and 1 for profiles would put profiles first.
        int quickActionsOrder = store.getInt("DASHBOARD_QK_OP", 0);
        int profileOrder = store.getInt("DASHBOARD_PROFILE", 1);

        items.add(new DashboardItem(R.string.quick_actions, "DASHBOARD_QK_OP", quickActionsOrder));
        items.add(new DashboardItem(R.string.profiles, "DASHBOARD_PROFILE", profileOrder));

        // Collections.sort is stable, so if both saved orders are equal the quick-actions item
        // stays first.
        Collections.sort(items, (a, b) -> compare(a, b));
    }

    @Override
    public int getItemCount() {
        // One row per heading; the rows are bound in the stored order that items holds.
        return headingIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so onCreateViewHolder ignores viewType and always builds a
        // HeaderViewHolder.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This check always passes because onCreateViewHolder only ever returns HeaderViewHolder.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // items holds one entry per heading, sorted by the stored order.
            vh.heading.setText(items.get(position).titleRes);
            vh.arrow.setImageResource(R.drawable.ic_align_justify);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.v2_item_pause_condition, parent, false);
        return new HeaderViewHolder(itemView);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it change what later binds show.
     */
    public List<DashboardItem> getItems() {
        return items;
    }

    /**
     * Subtracts the orders, giving a negative result when a sorts before b, so items sort in
     * ascending order.
     */
    private static int compare(DashboardItem a, DashboardItem b) {
        return a.order - b.order;
    }

    public static class DashboardItem {

        public int titleRes;
        /**
         * The preference key under which this item's order is read.
         */
        public String key;
        public int order;

        public DashboardItem(int titleRes, String key, int order) {
            this.titleRes = titleRes;
            this.key = key;
            this.order = order;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        private final MaterialTextView heading;
        private final AppCompatImageView arrow;

        HeaderViewHolder(View itemView) {
            super(itemView);

            heading = itemView.findViewById(R.id.heading);
            arrow = itemView.findViewById(R.id.arrow);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so it goes on to the view's other
            // handlers.
            return false;
        }
    }
}
