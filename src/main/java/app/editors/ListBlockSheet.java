/*
 * Sheet variant with type code "8" whose setupAdapter builds a goal based limit adapter from the
 * billing state, the working and original lists and the arguments, without an AppSettings flag.
 */
package app.editors;

import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;

import app.applock.FocusProfile;

import app.blocklist2.GoalBasedLimitAdapter;

public class ListBlockSheet extends BaseAppListSheet {

    @Override
    String getBlockType() {
        return "8";
    }

    @Override
    protected void setupAdapter(ArrayList<FocusProfile> list, ArrayList<FocusProfile> originalList, int position, boolean showGrayScaleDefaultTime) {
        adapter = new GoalBasedLimitAdapter(this,
                DrateRelApplication.isBillingEnabled(), list, this,
                originalList, this, getArguments(), true, showGrayScaleDefaultTime);
    }
}
