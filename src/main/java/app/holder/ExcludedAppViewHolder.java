package app.holder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kidzoye.parentalcontrol.R;

import app.dashboard.ProfileViewHolder;

/**
 * App row with a selection control (switch or check box) and a usage line; a tap on the row
 * reports its position to the adapter, which toggles the selection.
 */
public class ExcludedAppViewHolder extends ProfileViewHolder {

    /**
     * Typed as CompoundButton so that R.id.selected can be a switch or a check box.
     */
    public final CompoundButton selectSwitch;
    public final TextView usageText;

    public ExcludedAppViewHolder(View itemView, ProfileViewHolder.ItemClickListener listener) {
        super(itemView, listener);
        selectSwitch = itemView.findViewById(R.id.selected);
        // Both views are looked up once. If the layout lacks either id, that field is null.
        usageText = itemView.findViewById(R.id.text);
    }
}
