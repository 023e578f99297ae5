/*
 * Third step of profile creation. Fills the daysselector list with a LimitTypeAdapter, passing the
 * host activity as its LimitActionHandler along with the intent's "is_screen_time" flag, which is
 * false when absent. The step number is set only when the host is a CreateProfileActivity. In
 * every case the host must implement LimitActionHandler, because that cast is unconditional.
 */
package com.draterel.profile.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;
import com.draterel.profile.CreateProfileActivity;

import app.blocklist2.LimitTypeAdapter;
import app.editors.BaseFragment;
import app.limits.LimitActionHandler;

public class ProfileSelectorFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof CreateProfileActivity) {
            ((CreateProfileActivity) activity).setStep(3);
        }
        Context context = requireContext();
        Intent intent = getActivity().getIntent();
        boolean isScreentime = intent != null && intent.getBooleanExtra("is_screen_time", false);
        LimitTypeAdapter limitTypeAdapter = new LimitTypeAdapter(requireContext(), (LimitActionHandler) getActivity(), isScreentime);
        RecyclerView recyclerView = view.findViewById(R.id.daysselector);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(limitTypeAdapter);
    }
}
