package tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.kidzoye.parentalcontrol.R;

/**
 * Horizontal strip of page titles for a ViewPager2. Tapping a title shows its page; the title of
 * the page on screen is marked selected and scrolled into view.
 */
public class StatsTabsAdapter extends RecyclerView.Adapter<StatsTabsAdapter.TabViewHolder> {

    private final int[] titles;
    private ViewPager2 viewPager;
    private RecyclerView recyclerView;
    private int selectedPosition;

    public StatsTabsAdapter(int[] titles) {
        this.titles = titles;
    }

    /**
     * Call once; each call registers one more page callback. The current page is read first so the
     * right title is marked before any page change.
     */
    public void attachViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
        selectedPosition = viewPager.getCurrentItem();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The old position is kept so both the old and the new title rebind; selecting the
                // same page again notifies that item twice.
                int previous = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previous);
                notifyItemChanged(position);
                // Null while the adapter is not attached to a list; the titles still rebind.
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stats_tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.title.setText(titles[position]);
        holder.title.setSelected(selected);
        // Titles that are not selected are drawn at 60% opacity.
        holder.title.setAlpha(selected ? 1f : 0.6f);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        TabViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the item is being removed or the layout is pending; before
            // attachViewPager there is no pager to move.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }
    }
}
