/*
 * Backs a RecyclerView list of pause choices, with a header row at position 0 followed by one row
 * per entry in the label array. Binding picks the row kind from the view type and marks options
 * after the first with a pro badge unless the premium flag is set. A tap on an option row passes
 * the option's index to a listener held only weakly, so the tap does nothing once that listener
 * has been garbage-collected.
 */
package app.blocklist2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

import java.lang.ref.WeakReference;

public class PauseOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter does not keep the listener alive; each click re-reads it.
     */
    private final WeakReference<PauseSelectionListener> listenerRef;
    /**
     * Array order fixes the option index reported on click: index 0 is the first label, index 6
     * the custom entry.
     */
    private final int[] pauseOptionLabels = new int[]{
            R.string.pause_parmanatly,
            R.string.pause_for_today,
            R.string.pause_for_1_minutes,
            R.string.pause_for_5_minutes,
            R.string.pause_for_15_minutes,
            R.string.pause_for_30_minutes,
            R.string.custom
    };
    /**
     * Set only by the constructor in this code, so the badge choice stays fixed for the adapter's
     * lifetime.
     */
    private boolean isPremium;

    public PauseOptionsAdapter(Context ctx, WeakReference<PauseSelectionListener> listenerRef, boolean isPremium) {
        this.listenerRef = listenerRef;
        this.isPremium = isPremium;
    }

    // One header row followed by the pause options.
    @Override
    public int getItemCount() {
        return pauseOptionLabels.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 means header and 1 means option; onCreateViewHolder and onBindViewHolder
        // rely on these same numbers.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OptionViewHolder) {
            OptionViewHolder optionHolder = (OptionViewHolder) holder;
            // Position minus one skips the header, so position 3 shows label index 2.
            optionHolder.titleView.setText(pauseOptionLabels[position - 1]);
            // The drawable is cleared explicitly because recycled holders would otherwise keep a
            // badge from an earlier row.
            if (position == 1 || isPremium) {
                optionHolder.arrowView.setImageDrawable(null);
            } else {
                optionHolder.arrowView.setImageResource(R.drawable.ic_pro);
            }
        } else {
            // This cast holds only because view type 0 always inflates a HeaderViewHolder.
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.titleView.setText(R.string.pause_method);
            headerHolder.subtitleView.setText(R.string.pause_method_desc);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_item_mode_header, parent, false);
            return new HeaderViewHolder(headerView);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_pause_condition, parent, false);
        return new OptionViewHolder(v);
    }

    public interface PauseSelectionListener {
        void onOptionSelected(int position);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView titleView;
        private final MaterialTextView subtitleView;

        public HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.heading);
            subtitleView = v.findViewById(R.id.subheading);
        }
    }

    /**
     * Non-static so each holder can reach the adapter's listenerRef.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final MaterialTextView titleView;
        private final AppCompatImageView arrowView;

        OptionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.heading);
            arrowView = itemView.findViewById(R.id.arrow);
        }

        @Override
        public void onClick(View view) {
            PauseSelectionListener listener = listenerRef.get();
            if (listener != null) {
                // Subtract the header row to get the option index.
                listener.onOptionSelected(getAdapterPosition() - 1);
            }
        }
    }
}
