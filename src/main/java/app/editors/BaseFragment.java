/*
 * Gives subclasses a shared view: each instance inflates the recyclerview layout, using the
 * container only for layout parameters and not attaching to it, because the fragment manager
 * attaches the view itself.
 */
package app.editors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.BaseDrateRelFragment;

public abstract class BaseFragment extends BaseDrateRelFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }
}
