package app.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kidzoye.parentalcontrol.R;

import java.util.List;

/**
 * Adapter for a ListPopupWindow: one row per option, inflated from the given layout, which holds a
 * title text and an icon. Rows are reported to the window's item click listener by position.
 */
public class PopupMenuAdapter extends BaseAdapter {

    private final List<OptionItem> items;
    /**
     * This layout must contain views with the ids title and icon.
     */
    private final int layoutRes;

    public PopupMenuAdapter(List<OptionItem> items, int layoutRes) {
        this.items = items;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OptionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the window's click listener receives the position as the id
        // too.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is. Every view below is set again, so no state from an
        // earlier item remains.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }
        OptionItem item = items.get(position);
        TextView title = view.findViewById(R.id.title);
        title.setText(item.titleRes);
        ImageView icon = view.findViewById(R.id.icon);
        if (item.iconRes == OptionItem.NO_ICON) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(item.iconRes);
            // Set again because a recycled row may have been hidden for an item without an icon.
            icon.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
