/*
 * Shows four fixed dashboard tiles (blocked apps, blocked sites, blocked keywords and the screen
 * time schedule), each with a count, and passes taps on a tile to a listener. The hosting screen
 * pushes new numbers through setCounts, which swaps the array and rebinds every tile.
 * onBindViewHolder picks each tile's title, description and colours by its position, and the view
 * holder maps the tapped position back to one of four listener callbacks. The listener is held
 * through a weak reference, so the adapter does not keep it alive.
 */
package app.blocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import java.lang.ref.WeakReference;

public class BlockCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Indexed by tile position 0 to 3. setCounts replaces it, so any array passed in needs at
     * least four entries, or binding a tile past its end throws.
     */
    private int[] counts;
    final private WeakReference<BlockActionListener> listenerRef;

    /**
     * Colour resources indexed by tile position. Each tile reads its own entry here for the
     * background and the matching textColors entry for its count.
     */
    private final int[] backgroundColors = new int[]{R.color.quick_options_bg1,
            R.color.quick_options_bg2, R.color.quick_options_bg3,
            R.color.quick_options_bg4, R.color.quick_options_bg5};

    private final int[] textColors = new int[]{R.color.quick_options_text1,
            R.color.quick_options_text2, R.color.quick_options_text3,
            R.color.quick_options_text4, R.color.quick_options_text5};

    public BlockCountAdapter(Context context, WeakReference<BlockActionListener> listenerRef) {
        counts = new int[]{0, 0, 0, 0};
        this.context = context;
        this.listenerRef = listenerRef;
    }

    @Override
    public int getItemCount() {
        // Fixed at four tiles; positions 0 to 3 are the only ones onBindViewHolder and onClick
        // handle.
        return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        BlockViewHolder holder = (BlockViewHolder) viewHolder;
        if (position == 0) {
            holder.headingView.setText(R.string.block_apps);
            holder.descView.setText(R.string.apps_blocked);
            // %2d pads to a width of two, so a count of 5 shows as " 5" and 12 as "12". Wider
            // numbers are not cut.
            holder.subheadingView.setText(String.format("%2d", counts[0]));
        } else if (position == 1) {
            holder.headingView.setText(R.string.block_sites);
            holder.descView.setText(R.string.sites_blocked);
            holder.subheadingView.setText(String.format("%2d", counts[1]));
        } else if (position == 2) {
            holder.headingView.setText(R.string.block_keywords);
            holder.descView.setText(R.string.keywords_blocked);
            holder.subheadingView.setText(String.format("%2d", counts[2]));
        } else if (position == 3) {
            holder.headingView.setText(R.string.screen_time);
            holder.descView.setText(R.string.active_schedule);
            holder.subheadingView.setText(String.format("%2d", counts[3]));
        }

        holder.baseView.setBackgroundColor(ContextCompat.getColor(context, backgroundColors[position]));
        holder.subheadingView.setTextColor(ContextCompat.getColor(context, textColors[position]));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_dashboard_block_subitem, parent, false);
        return new BlockViewHolder(view);
    }

    /**
     * Keeps the caller's array itself, not a copy, then rebinds all four tiles.
     */
    public void setCounts(int[] counts) {
        this.counts = counts;
        notifyDataSetChanged();
    }

    private class BlockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View baseView;
        MaterialTextView subheadingView;
        MaterialTextView headingView;
        MaterialTextView descView;

        BlockViewHolder(View view) {
            super(view);
            baseView = view.findViewById(R.id.base_view);
            subheadingView = view.findViewById(R.id.subheading);
            headingView = view.findViewById(R.id.heading);
            descView = view.findViewById(R.id.desc);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If the listener has been garbage-collected, the tap does nothing.
            BlockActionListener listener = listenerRef.get();
            if (listener != null) {
                // getAdapterPosition returns -1 when the holder is no longer bound to a position.
                // That matches no case, so the tap is dropped.
                int index = getAdapterPosition();
                switch (index) {
                    case 0:
                        listener.onAppsClicked();
                        break;
                    case 1:
                        listener.onSitesClicked();
                        break;
                    case 2:
                        listener.onKeywordsClicked();
                        break;
                    case 3:
                        listener.onScheduleClicked();
                        break;
                }
            }
        }
    }

    public interface BlockActionListener {
        void onAppsClicked();

        void onSitesClicked();

        void onKeywordsClicked();

        void onScheduleClicked();
    }
}
