/*
 * Holds one dashboard row for the apps section, sending clicks on its apps area to the base
 * holder's handler and keeping a reference to the "more" label.
 */
package app.dashboard;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;
import com.kidzoye.parentalcontrol.R;

class AppsViewHolder extends AppViewHolder {

    MaterialTextView moreLabel;
    View clickView;

    AppsViewHolder(View itemView, AppViewHolder.RowListener listener) {

        super(itemView, listener);

        clickView = itemView.findViewById(R.id.apps);
        // Passing this holder as the listener means a tap anywhere in the apps area runs the click
        // handling inherited from AppViewHolder.
        clickView.setOnClickListener(this);

        moreLabel = itemView.findViewById(R.id.x_more);
    }
}
