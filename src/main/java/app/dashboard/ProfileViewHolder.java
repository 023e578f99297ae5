/*
 * Holds the icon, title and last-used text of a profile row. It also holds an enabled button, but
 * only when that view is an ImageButton. A tap anywhere on the row reports the holder's adapter
 * position to the ItemClickListener given at construction.
 */
package app.dashboard;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;

public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView icon;
    public TextView title;
    public TextView lastUsed;
    protected ImageButton enabledButton;
    private final ItemClickListener listener;

    public ProfileViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        lastUsed = itemView.findViewById(com.kidzoye.parentalcontrol.R.id.last_used);
        View view = itemView.findViewById(com.kidzoye.parentalcontrol.R.id.enabled);
        // If the view is missing or is not an ImageButton, enabledButton stays null, so any code
        // using it has to check for null.
        if (view instanceof ImageButton) {
            enabledButton = ((ImageButton) view);
        }
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The position is passed on unchecked; while the holder is being removed it can be
        // RecyclerView.NO_POSITION (-1).
        listener.onItemClick(getAdapterPosition());
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
