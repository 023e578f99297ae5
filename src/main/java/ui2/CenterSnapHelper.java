/*
 * Makes RecyclerView snap to the end item when a linear list is fully scrolled to its start or
 * end, instead of the item nearest the centre; other positions and layout managers keep
 * LinearSnapHelper's choice.
 */
package ui2;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

/** Snap helper that snaps to the first or last item when the list is at either end. */
public class CenterSnapHelper extends LinearSnapHelper {

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // Checked first, so when every item fits on screen the first item wins.
            if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                return layoutManager.findViewByPosition(0);
            }
            if (manager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                return layoutManager.findViewByPosition(layoutManager.getItemCount() - 1);
            }
        }
        return super.findSnapView(layoutManager);
    }
}
