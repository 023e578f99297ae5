package com.draterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The address the tracker gets from the browser in front: not what the user is typing, nothing
 * once another app is in front, and no blocked address again while the block page loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressBarNode.class)
public class AccessibilityServiceTest {

    private static final String CHROME = "com.android.chrome";

    private AccessibilityService service;

    @Before
    public void setUp() throws Exception {
        Fixtures.fresh();
        service = Robolectric.buildService(AccessibilityService.class).create().get();
        // Connecting is called by hand; create alone does not do it.
        service.onServiceConnected();
    }

    @Test
    public void addressOfTheBrowserInFront() {
        Fixtures.showAddress(service, CHROME, "https://news.example.com/today", false);
        // With the flag set, the text being typed is not taken and the last address stays.
        Fixtures.showAddress(service, CHROME, "casi", true);
        assertEquals("https://news.example.com/today", AccessibilityService.getCurrentUrl());

        AccessibilityEvent other = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        other.setPackageName("com.example.mail");
        // A window change to another app clears the address.
        service.onAccessibilityEvent(other);
        assertNull(AccessibilityService.getCurrentUrl());
    }

    @Test
    public void blockedAddressIsHeldBackUntilTheBlockPageShows() {
        Fixtures.showAddress(service, CHROME, "https://m.facebook.com/home", false);
        AccessibilityService.redirectUrl = "https://www.google.com?sfb=blk";
        // Once the address matches the block redirect, it reads as "" instead.
        assertEquals("", AccessibilityService.getCurrentUrl());

        Fixtures.showAddress(service, CHROME, "https://www.google.com/?sfb=blk", false);
        // Reading has an effect: while the block page loads the first read still gives "", and
        // only the next returns the page's address.
        assertEquals("", AccessibilityService.getCurrentUrl());
        assertEquals("https://www.google.com/?sfb=blk", AccessibilityService.getCurrentUrl());
    }
}
