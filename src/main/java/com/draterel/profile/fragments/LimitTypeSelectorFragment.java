/*
 * Offers two limit options and navigates to one of four destinations, chosen by the targetFragment
 * argument and by which option was tapped. The fragment is the click listener for both options,
 * set in onViewCreated.
 */
package com.draterel.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import com.kidzoye.parentalcontrol.R;
import com.draterel.home.fragments.BaseDrateRelFragment;

import app.list.DashboardFragmentArgs;

public class LimitTypeSelectorFragment extends BaseDrateRelFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.limit_type_selector, container, false);
    }

    /**
     * Target 0 sends opton1 to dul and the other option to hul. Any other target sends opton1 to
     * dnol and the other option to hnol. The arguments must carry the DashboardFragmentArgs
     * fields.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = getArguments();
        int targetFragment = DashboardFragmentArgs.fromBundle(bundle).getTargetFragment();
        boolean daily = v.getId() == R.id.opton1;
        if (targetFragment == 0) {
            if (daily) {
                NavHostFragment.findNavController(this).navigate(R.id.dul);
            } else {
                NavHostFragment.findNavController(this).navigate(R.id.hul);
            }
        } else {
            if (daily) {
                NavHostFragment.findNavController(this).navigate(R.id.dnol);
            } else {
                NavHostFragment.findNavController(this).navigate(R.id.hnol);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.opton1).setOnClickListener(this);
        view.findViewById(R.id.opton2).setOnClickListener(this);
    }
}
