/*
 * Keeps one BillingClient for the app, connects it on demand, and turns the user's purchases into
 * a single premium flag reported to a BillingListener. Every entry point goes through whenReady,
 * which runs the request at once when connected and otherwise starts a connection and runs it
 * after a successful setup. Purchase data arrives two ways: onPurchasesUpdated after a purchase
 * flow, and the chained subscription-then-in-app query started by startConnection. Both ways end
 * in processPurchases, where each purchase is signature-checked, acknowledged if paid and not yet
 * acknowledged, and then matched by product id against the premium list.
 */
package com.draterel.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import app.security.SignatureVerifier;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the work with BillingClient.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Singleton slot; only the context from the first getInstance call is used, until disconnect
     * clears it.
     */
    private static BillingManager instance;

    /**
     * Receives every premium result; it is fixed once, at construction.
     */
    private final BillingListener listener;
    private final BillingClient billingClient;
    /**
     * True only between a successful setup and a disconnect callback; while it is false, each
     * whenReady call starts a new connection attempt.
     */
    private boolean ready;

    private BillingManager(Context context) {
        // The Application is the listener; any other context (an activity, or the Application's
        // locale-wrapped context) leads to it through getApplicationContext.
        this.listener = (BillingListener) (context instanceof BillingListener ? context : context.getApplicationContext());
        // The client is built on the application context, not the passed one, and
        // enablePendingPurchases lets pending purchases be delivered, which processPurchases then
        // skips.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .enablePendingPurchases().setListener(this).build();
    }

    /**
     * This listener gets called when purchases gets updated
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) return;
        // In BillingClient, response code 0 is OK and 1 is user-cancelled; a success with a null
        // list reaches neither processPurchases nor the listener.
        if (billingResult.getResponseCode() == 0) {
            // The premium flag is then computed from only the purchases in this update.
            if (purchases != null)
                processPurchases(purchases);
        } else if (billingResult.getResponseCode() == 1) {
            Logger.log("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Logger.log("onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }

    /**
     * Synchronized so concurrent first calls cannot build two managers.
     */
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
            // Clearing the singleton means the next getInstance builds a new manager with a new
            // client; exceptions from ending this client are ignored.
            instance = null;
            if (billingClient != null)
                billingClient.endConnection();
        } catch (Exception e) {
        }
    }

    /**
     * Launches the purchase flow for the given product once billing is ready.
     */
    void launchBillingFlow(ProductDetails skuDetails, Activity activity) {
        whenReady(() -> launchPurchaseFlow(skuDetails, activity));
    }

    /**
     * Queries the subscriptions and in-app purchases once billing is ready.
     */
    public void startConnection() {
        whenReady(this::querySubscriptions);
    }

    /**
     * Get the product details for the provided list
     * When fetch is finished, callback is called on the listener provided
     */
    void fetchProductDetails(List<QueryProductDetailsParams.Product> skuList, ProductDetailsResponseListener listener) {
        whenReady(() -> querySkuDetails(skuList, listener));
    }

    private void launchPurchaseFlow(ProductDetails productDetails, Activity activity) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new
                ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams
                .ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // Subscriptions carry offer details, and the first offer's token is used; in-app products
        // return null here, so no token is set.
        if (productDetails.getSubscriptionOfferDetails() != null) builder.setOfferToken(productDetails
                .getSubscriptionOfferDetails().get(0).getOfferToken());
        productDetailsParamsList.add(builder.build());
        BillingFlowParams flowParams = BillingFlowParams
                .newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // Launch the billing flow
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Called with the subscription purchases; queries the in-app purchases next
     */
    private void queryInAppPurchases(BillingResult billingResult, List<Purchase> purchases) {
        // A failed subscription query stops the chain: no in-app query runs and the listener hears
        // nothing.
        if (billingResult.getResponseCode() == 0) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (inAppResult, inAppPurchases) -> onPurchasesQueried(purchases, inAppResult, inAppPurchases)
            );
        }
    }

    private void onPurchasesQueried(List<Purchase> purchases, BillingResult billingResult, List<Purchase> inAppPurchases) {
        if (billingResult.getResponseCode() == 0) {
            // In-app results are appended to the subscription list so a single pass decides
            // premium across both kinds; a failed in-app query also leaves the listener
            // uninformed.
            purchases.addAll(inAppPurchases);
            processPurchases(purchases);
        }
    }

    /**
     * Acknowledgement results are not inspected.
     */
    private static void onAcknowledged(BillingResult billingResult) {
    }

    private void processPurchases(List<Purchase> purchases) {
        // Starts false, so an empty list or one without a listed product reports non-premium.
        // Example: a verified purchase in state 1 holding "sub_2" sets it true; the same purchase
        // in state 2 (pending) is skipped.
        boolean premium = false;
        for (Purchase purchase : purchases) {
            // Only a purchase whose signature checks out and that is paid (not pending) counts.
            if (!handlePurchase(purchase) || purchase.getPurchaseState() != 1) continue;
            // A purchase can hold several product ids; any one id from the list below is enough.
            for (String sku : purchase.getProducts()) {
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
                        // Ids not listed leave the flag unchanged.
                        premium = true;
                }
            }
        }
        try {
            // Exceptions from the listener are ignored, so they do not propagate into the billing
            // callback.
            listener.onPremiumChanged(premium);
        } catch (Exception ignore) {
        }
    }

    /**
     * Queries the subscription purchases, then the in-app purchases
     */
    private void querySubscriptions() {
        if (billingClient != null)
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), this::queryInAppPurchases);
    }

    private void querySkuDetails(List<QueryProductDetailsParams.Product> skuList, ProductDetailsResponseListener listener) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
        // The result goes straight to the caller's listener; readiness is already ensured by
        // whenReady.
        billingClient.queryProductDetailsAsync(params, listener);
    }

    /**
     * Verifies the purchase signature and acknowledges the purchase if needed; false when the
     * signature is bad
     */
    private boolean handlePurchase(Purchase purchase) {
        // A bad signature returns false before any acknowledgement, so the purchase never counts
        // toward premium.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i("BillingManager", "Got a purchase: " + purchase +
                    "; but signature is bad. Skipping...");
            return false;
        }
        // Only paid purchases that are not yet acknowledged get an acknowledgement request.
        if (!purchase.isAcknowledged() && purchase.getPurchaseState() == 1) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase
                    .getPurchaseToken()).build();
            // Asynchronous; handlePurchase returns true without waiting for the result.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, BillingManager::onAcknowledged);
        }
        return true;
    }

    private void whenReady(Runnable action) {
        if (ready)
            action.run();
        else
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On success the client is marked ready before the queued action runs, so
                    // later whenReady calls skip reconnecting.
                    if (billingResult.getResponseCode() == 0) {
                        ready = true;
                        Logger.log("Time in Billing in onBillingSetupFinished");
                        if (action != null) action.run();
                    } else {
                        // No billing (no Play store, no account): the user stays unpaid.
                        ready = false;
                        notifyUnpaid();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A lost connection is not an answer: a paid user stays paid until billing
                    // answers again.
                    ready = false;
                }
            });
    }

    /**
     * Reports non-premium when billing setup fails; as in processPurchases, listener exceptions
     * are ignored.
     */
    private void notifyUnpaid() {
        try {
            listener.onPremiumChanged(false);
        } catch (Exception ignore) {
        }
    }

    /**
     * Checks the purchase JSON and its signature with SignatureVerifier against the embedded
     * public key; an IOException counts as a failed check.
     */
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

    /**
     * Called with true or false after each processed purchase list, and with false when billing
     * setup fails.
     */
    public interface BillingListener {
        void onPremiumChanged(boolean premium);
    }
}
