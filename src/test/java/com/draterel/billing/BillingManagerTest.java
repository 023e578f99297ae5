package com.draterel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.draterel.application.DrateRelApplication;
import com.draterel.application.StartFixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private DrateRelApplication app;
    private int premiumBroadcasts;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            premiumBroadcasts++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = StartFixtures.firstStart();
        // The action string must match the one the app sends, exactly as written.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("PRO_CHANDED"));
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        StartFixtures.finish();
    }

    @Test
    public void billingThatCannotConnectLeavesTheUserUnpaidAndSaysSo() {
        // Billing is turned on first, so the test can see the failed connection turn it off.
        app.onPremiumChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DrateRelApplication.isBillingEnabled());
        // Reset so that only the broadcast caused by the failed connection is counted.
        premiumBroadcasts = 0;

        BillingManager.getInstance(app).startConnection();
        shadowOf(Looper.getMainLooper()).idle();

        // Init state 1 is reached both when billing cannot connect and when a purchase is
        // rejected, as the next test also expects.
        assertEquals(1, DrateRelApplication.getInitState());
        assertFalse(DrateRelApplication.isBillingEnabled());
        assertEquals(1, premiumBroadcasts);
    }

    @Test
    public void aPurchaseSignedWithAnotherKeyDoesNotMakeTheUserPremium() throws Exception {
        // The purchase state is 0 and acknowledged is true, so only the signature can keep this
        // purchase from counting.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.kidzoye.parentalcontrol\",\"productId\":\"premium\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new key pair each run, never the app's key, so the signature is well formed but cannot
        // verify.
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(json.getBytes());
        // NO_WRAP keeps the Base64 signature on one line, with no line breaks.
        Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));

        BillingManager.getInstance(app).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, DrateRelApplication.getInitState());
        assertFalse(DrateRelApplication.isProUser());
    }
}
