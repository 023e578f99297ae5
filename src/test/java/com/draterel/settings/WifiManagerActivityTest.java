package com.draterel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.draterel.OnboardFixtures;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerActivityTest {

    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        Context context = OnboardFixtures.freshApp();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
    }

    @Test
    public void switchTurnsWifiOnAndOff() {
        WifiManagerActivity activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        SwitchCompat toggle = activity.findViewById(R.id.wifi_switch);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        assertTrue(wifi.isWifiEnabled());
        toggle.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void whereAppsMayNotSwitchWifiTheSystemPanelOpens() {
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setWifiModifiable(false);
        WifiManagerActivity activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        SwitchCompat toggle = activity.findViewById(R.id.wifi_switch);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
