/*
 * Finds the icon, the two text lines and the grant button of the empty-list row once, so an
 * adapter binding that row can fill them without searching the view again.
 */
package app.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;

/**
 * Holds the views of the empty-list row.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView zeroText;
    public TextView zeroHint;
    public View grantButton;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        zeroText = itemView.findViewById(R.id.zerotext);
        zeroHint = itemView.findViewById(R.id.zerohint);
        icon = itemView.findViewById(R.id.icon);
        grantButton = itemView.findViewById(R.id.grant);
    }


}
