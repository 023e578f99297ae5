package ui2;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l_2;

/** Snap helper that snaps to the first or last item when the list is at either end. */
public class CenterSnapHelper extends l_2 {

    @Override
    public View h(RecyclerView.p_2 layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // Checked before the end case, so when both conditions hold the first child is
            // returned.
            if (manager.W1() == 0) {
                return layoutManager.J(0);
            }
            if (manager.b2() == layoutManager.Z() - 1) {
                return layoutManager.J(layoutManager.Z() - 1);
            }
        }
        // Reached for any layout manager that is not a LinearLayoutManager, and for positions away
        // from both ends.
        return super.h(layoutManager);
    }
}
