/*
 * Screen with one switch that turns the device Wi-Fi on or off through WifiManager.
 */
package com.draterel.settings;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.kidzoye.parentalcontrol.R;
import com.draterel.view.BaseActivity;

public class WifiManagerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setWifiEnabled(isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        SwitchCompat switchCompat = findViewById(R.id.wifi_switch);
        // From here on each toggle of the switch calls onCheckedChanged with the new state.
        switchCompat.setOnCheckedChangeListener(this);
    }
}
