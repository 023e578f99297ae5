/*
 * Fragment that shows the background choices in a three-column grid and acts as the adapter's
 * listener. A custom-image request launches a cropping photo picker capped at the screen size. The
 * result comes back through onActivityResult, which hands the image URI to the adapter or shows a
 * toast.
 */
package com.draterel.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.home.activity.MainActivity;
import com.draterel.home.fragments.BaseDrateRelFragment;

import java.lang.ref.WeakReference;

import picker.PhotoPicker;

public class ThemeListFragment extends BaseDrateRelFragment implements ThemeAdapter.ThemeActionListener {

    private ThemeAdapter themeAdapter;

    /**
     * Assumes the host activity is MainActivity; the cast throws if it is not.
     */
    @Override
    public void onProRequired() {

        ((MainActivity) getActivity()).showProRequired(R.string.screen_time_pro);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // On success, the picker's URI string becomes the custom background, and
            // setCustomImage persists it and selects slot 2.
            themeAdapter.setCustomImage(data.getData().toString());
        } else if (resultCode == 64) {
            Toast.makeText(context, PhotoPicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Task Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_apps_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes itself weakly so the adapter does not keep this fragment alive; the billing flag
        // is passed as isPro and decides which slots are locked.
        themeAdapter = new ThemeAdapter(context, DrateRelApplication.isBillingEnabled(), new WeakReference<>(this));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(themeAdapter);
    }


    @Override
    public void onCustomImageRequested() {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Caps the cropped result at the display's pixel width and height; the result is delivered
        // to this fragment's onActivityResult.
        PhotoPicker.Companion.with(this).crop().maxResultSize(displaymetrics.widthPixels, displaymetrics.heightPixels).compress(1024).start();
    }
}
