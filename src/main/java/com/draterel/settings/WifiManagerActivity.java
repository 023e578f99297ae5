package com.draterel.settings;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.kidzoye.parentalcontrol.R;
import com.draterel.view.BaseActivity;

/**
 * A single switch that turns Wi-Fi on or off directly from its checked state.
 */
public class WifiManagerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean changed = ((WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(isChecked);
        // From Android 10 apps may no longer switch Wi-Fi themselves: the system Wi-Fi panel opens.
        if (!changed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startActivity(new Intent(Settings.Panel.ACTION_WIFI));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        SwitchCompat switchCompat = findViewById(R.id.wifi_switch);
        // Starts from the current state, so the first toggle really changes it.
        switchCompat.setChecked(((WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        switchCompat.setOnCheckedChangeListener(this);
    }
}
