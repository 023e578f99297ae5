package com.draterel.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import app.security.SignatureVerifier;
import app.util.Logger;

import d2.g_2;
import d2.h_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the work with BillingClient.
 */
public class BillingManager implements g_2 {

    private static BillingManager instance;

    private final BillingListener listener;
    private final com.android.billingclient.api.b_2 billingClient;
    private boolean ready;

    private BillingManager(Context context) {
        this.listener = (BillingListener) context;
        billingClient = com.android.billingclient.api.b_2.d(context.getApplicationContext())
                .b().c(this).a();
    }

    /**
     * This listener gets called when purchases gets updated
     */
    @Override
    public void a(e_2 billingResult, List<Purchase> purchases) {
        if (billingResult == null) return;
        if (billingResult.b() == 0) {
            if (purchases != null)
                processPurchases(purchases);
        } else if (billingResult.b() == 1) {
            Logger.log("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Logger.log("onPurchasesUpdated() got unknown resultCode: " + billingResult.b());
        }
    }

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    /**
     * Disconnect to BillingClient, this should be called when billing is no more required
     */
    public void disconnect() {
        try {
            instance = null;
            if (billingClient != null)
                billingClient.b();
        } catch (Exception e) {
        }
    }

    /**
     * Launches the purchase flow for the given product once billing is ready.
     */
    void launchPurchase(f_2 skuDetails, Activity activity) {
        whenReady(() -> launchPurchaseFlow(skuDetails, activity));
    }

    /**
     * Queries the subscriptions and in-app purchases once billing is ready.
     */
    public void refreshSubscriptions() {
        whenReady(this::querySubscriptions);
    }

    /**
     * Get the product details for the provided list
     * When fetch is finished, callback is called on the listener provided
     */
    void querySkuDetailsWhenReady(List<com.android.billingclient.api.g_2.b_2> skuList, d2.e_2 listener) {
        whenReady(() -> querySkuDetails(skuList, listener));
    }

    private void launchPurchaseFlow(f_2 productDetails, Activity activity) {
        List<com.android.billingclient.api.d_2.b_2> productDetailsParamsList = new
                ArrayList<>();
        com.android.billingclient.api.d_2.b_2.a_2 builder = com
                .android.billingclient.api.d_2.b_2.a().c(productDetails);
        if (productDetails.d() != null) builder.b(productDetails
                .d().get(0).a());
        productDetailsParamsList.add(builder.a());
        com.android.billingclient.api.d_2 flowParams = com.android.billingclient.api.d_2
                .a().b(productDetailsParamsList).a();
        // Launch the billing flow
        billingClient.c(activity, flowParams);
    }

    /**
     * Called with the subscription purchases; queries the in-app purchases next
     */
    private void queryInAppPurchases(e_2 billingResult, List<Purchase> purchases) {
        if (billingResult.b() == 0) {
            billingClient.f(
                    h_2.a().b("inapp").a(),
                    (billingResult1, purchases1) -> onPurchasesQueried(purchases, billingResult1, purchases1)
            );
        }
    }

    private void onPurchasesQueried(List<Purchase> purchases, e_2 billingResult, List<Purchase> purchases1) {
        if (billingResult.b() == 0) {
            purchases.addAll(purchases1);
            processPurchases(purchases);
        }
    }

    private static void onAcknowledged(e_2 billingResult) {
    }

    private void processPurchases(List<Purchase> purchases) {
        boolean premium = false;
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
            for (String sku : purchase.e()) {
                switch (sku) {
                    case "quarterly":
                    case "sub_1":
                    case "sub_2":
                    case "sub_3":
                    case "sub_4":
                    case "sub_5":
                    case "sub_n_1":
                    case "sub_n_2":
                    case "sub_n_11":
                    case "sub_n_111":
                    case "sub_n_21":
                    case "sub_n_211":
                    case "premium_1":
                    case "premium_2":
                    case "premium_4":
                    case "premium_5":
                    case "premium_51":
                    case "premium_1_5":
                    case "premium_511":
                    case "premium":
                        premium = true;
                }
            }
        }
        try {
            listener.onPremiumChanged(premium);
        } catch (Exception ignore) {
        }
    }

    /**
     * Queries the subscription purchases, then the in-app purchases
     */
    private void querySubscriptions() {
        if (billingClient != null)
            billingClient.f(h_2.a().b("subs").a(), this::queryInAppPurchases);
    }

    private void querySkuDetails(List<com.android.billingclient.api.g_2.b_2> skuList, d2.e_2 listener) {
        com.android.billingclient.api.g_2 params = com.android.billingclient.api.g_2.a().b(skuList).a();
        billingClient.e(params, listener);
    }

    /**
     * Verifies the purchase signature and acknowledges the purchase if needed
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifySignature(purchase.a(), purchase.d())) {
            Log.i("BillingManager", "Got a purchase: " + purchase +
                    "; but signature is bad. Skipping...");
            return;
        }
        if (!purchase.f() && purchase.b() == 1) {
            d2.a_2 acknowledgePurchaseParams = d2.a_2.b().b(purchase
                    .c()).a();
            billingClient.a(acknowledgePurchaseParams, BillingManager::onAcknowledged);
        }
    }

    private void whenReady(Runnable action) {
        if (ready)
            action.run();
        else
            billingClient.g(new d2.d_2() {
                @Override
                public void a(e_2 billingResult) {
                    if (billingResult.b() == 0) {
                        ready = true;
                        Logger.log("Time in Billing in onBillingSetupFinished");
                        if (action != null) action.run();
                    } else {
                        ready = false;
                    }
                }

                @Override
                public void b() {
                    ready = false;
                }
            });
    }

    private boolean verifySignature(String signedData, String signature) {
        try {
            /*
             * The public key used for verifying the signature, in base 64 format
             */
            return SignatureVerifier.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkgZOTWqfUmjv6hAhFtZAaxwIlwhjRuGpjNgct9/j+bC9eFPfg/AdCy2FyN96WiALlhTyLqAUAXuJSfCkKV63LTjxaCIoYeI+CjkuJ8JTvptbs1LiFemzTxVp9AeNasHGwOWv1YTp5Sig7TBWR7V+QBGWuAnJnIpUvd5CJW3ByCzurEI20vgG5U4f0pe713vfwXTVRhRD4qJZivp54Pd03qtqKKjd3SQ+dGVMqRVxnfOCt3cic0RkMhtspfj8iJWffxpvrjolErVnG+Gv3MOnPeYToaT6URPJxkV+0BqyHlzGhtxJ2Jq/YJ7Re2+k3snVjiAo3MC/DrnIfakp1jnW7wIDAQAB",
                    signedData, signature);
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public interface BillingListener {
        void onPremiumChanged(boolean premium);
    }
}
