/*
 * Paywall screen that lists purchase plans and starts a Play Billing purchase for the chosen one.
 * onCreate builds one plan per product id from the remote config value "plans", and each list
 * position fixes the plan's title, its unit and its query type. onResume queries the one-time
 * products, and that callback then queries the subscriptions. The subscription callback fills in
 * prices, a yearly saving label and the default selection, then attaches the adapter on the UI
 * thread. Tapping a plan or receiving the yearly details sets selectedProduct, which the subscribe
 * button hands to the billing manager.
 */
package com.draterel.billing;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.util.AnalyticsTracker;
import app.util.Logger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.view.BaseActivity;

import ui2.CenterSnapHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends BaseActivity
        implements PlanAdapter.PlanListener {

    private TextView bottomText;

    /**
     * Null until the yearly plan's details arrive or a plan is tapped; the subscribe button does
     * nothing while it is null.
     */
    private ProductDetails selectedProduct;
    /**
     * Remote config id of a discounted subscription; its price is shown on the yearly plan rather
     * than as a plan of its own.
     */
    private String discountSku;
    /**
     * Positions carry meaning: 0 monthly, 1 yearly (always a SubscriptionPlanItem), 2 one-time, 3
     * three months, 4 six months.
     */
    private final ArrayList<PlanItem> plans = new ArrayList<>();
    List<QueryProductDetailsParams.Product> inAppQueries = new ArrayList<>();
    List<QueryProductDetailsParams.Product> subsQueries = new ArrayList<>();
    private PlanAdapter adapter;
    private RecyclerView plansView;

    private void launchPurchaseFlow(ProductDetails skuDetails) {
        if (skuDetails != null) {
            BillingManager.getInstance(context).launchBillingFlow(skuDetails, this);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_premium;
    }

    @Override
    protected int getTitleResId() {
        return R.string.empty_string;
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }

    @Override
    protected void handleIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(action) && extras != null) {
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // Return RESULT_OK from this activity.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
            return;
        }

        showMessage(R.string.pro_confirmation);
    }

    @Override
    protected void onSetup() {

    }

    private void setupPlanAdapter() {

        // A new adapter is built on every call, and it holds the activity as its plan listener
        // only through a weak reference.
        adapter = new PlanAdapter(new WeakReference<>(this), context, plans);
        plansView.setAdapter(adapter);
    }


    /**
     * Each plan is compared with every returned product. Prices come from the first pricing phase
     * of the first subscription offer.
     */
    private void onSubscriptionDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.log(". Error code: " + billingResult.getResponseCode());
        } else {

            for (int i = 0; i < plans.size(); i++) {
                PlanItem planItem = plans.get(i);
                for (ProductDetails productDetails : productDetailsList) {
                    // At index 1 the discount product only fills discountPrice and is not matched
                    // as the plan itself.
                    if (i == 1 && productDetails.getProductId().equals(discountSku)) {
                        ((SubscriptionPlanItem) planItem).discountPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        continue;
                    }
                    if (planItem.productId.equals(productDetails.getProductId())) {
                        planItem.price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        planItem.productDetails = productDetails;
                        if (i == 0)
                            planItem.periodLabel = getString(R.string.subs_per_month,
                                    productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        else if (i == 1) {
                            // The yearly plan becomes the default selection and its label is shown
                            // under the plans.
                            selectedProduct = productDetails;
                            planItem.periodLabel = getString(R.string.subs_per_year, productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            bottomText.setText(planItem.periodLabel);
                        } else if (i == 3) {
                            planItem.periodLabel = getString(R.string.subs_per_quter,
                                    productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        } else if (i == 4) {
                            planItem.periodLabel = getString(R.string.subs_per_6_months,
                                    productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        }
                    }
                }
            }

            // Needs at least two plans. Example: monthly 5,000,000 micros and yearly 30,000,000
            // give 30,000,000*100 / 60,000,000 = 50 percent paid, so "save 50". Integer division
            // drops the fraction of the paid share, so 49.9 percent paid shows as save 51.
            ProductDetails monthly = plans.get(0).productDetails, yearly = plans.get(1).productDetails;
            if (monthly != null && yearly != null) {
                long monthlyMicros = monthly.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                long yearlyMicros = yearly.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                long percent = (yearlyMicros * 100) / (monthlyMicros * 12);
                int saved = (int) (100 - percent);
                ((SubscriptionPlanItem) plans.get(1)).saveLabel = getString(R.string.save_x, saved);
            }
        }
        // Runs after errors too, so the plans appear even without prices. The RecyclerView is
        // touched only on the UI thread.
        runOnUiThread(this::setupPlanAdapter);

    }

    private void onInAppDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // One-time products take their price from the one-time offer. The subscription query
        // starts only after this result is OK, so on any other result no subscription prices are
        // fetched.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (PlanItem planItem : plans) {
                for (ProductDetails productDetails : productDetailsList) {
                    if (planItem.productId.equals(productDetails.getProductId())) {
                        planItem.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        planItem.productDetails = productDetails;
                        planItem.periodLabel = getString(R.string.one_time_purchase);
                    }
                }
            }

            BillingManager.getInstance(context).fetchProductDetails(subsQueries,
                    (subsResult, subsDetails) -> onSubscriptionDetails(subsResult, subsDetails));
        }
    }

    private void queryProductDetails() {
        // Failures while starting the query are printed and otherwise ignored.
        try {
            BillingManager.getInstance(context).fetchProductDetails(inAppQueries,
                    (billingResult, productDetailsList) -> onInAppDetails(billingResult, productDetailsList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlanSelected(PlanItem planItem) {
        // The tapped plan's details may be null if no query has filled them yet.
        selectedProduct = planItem.productDetails;
        bottomText.setText(planItem.periodLabel);
        AnalyticsTracker.logEvent(planItem.productId);
    }

    @Override
    public void onBackPressed() {
        // Once billing reports premium, back closes with RESULT_OK so the caller can see the
        // upgrade.
        if (DrateRelApplication.isBillingEnabled()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Closing by the cross sets no result.
        if (id == R.id.cross) {
            AnalyticsTracker.logEvent("premium_cross");
            finish();
        } else if (id == R.id.subscribe_btn) {
            if (selectedProduct != null) {
                AnalyticsTracker.logEvent("SUBSCRIBE");
                launchPurchaseFlow(selectedProduct);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomText = (TextView) findViewById(R.id.bottom_text);
        findViewById(R.id.cross).setOnClickListener(this);
        TextView heading3 = (TextView) findViewById(R.id.heading3);
        heading3.setText(R.string.pro_features);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Product ids come comma-separated from remote config, in the position order that sets
        // each plan's labels.
        String[] plansId = firebaseRemoteConfig.getString("plans").split(",");
        for (int i = 0; i < plansId.length; i++) {
            PlanItem planItem;
            if (i == 1) {
                planItem = new SubscriptionPlanItem();

            } else
                planItem = new PlanItem();
            planItem.productId = plansId[i];

            if (i == 2) {
                planItem.titleResId = R.string._infi;
                planItem.unitResId = R.string.one_time;
            } else if (i == 0) {
                planItem.titleResId = R.string._1;
                planItem.unitResId = R.string.month;
            } else if (i == 1) {
                planItem.titleResId = R.string._12;
                planItem.unitResId = R.string.months;
            } else if (i == 3) {
                planItem.titleResId = R.string._3;
                planItem.unitResId = R.string.months;
            } else if (i == 4) {
                planItem.titleResId = R.string._6;
                planItem.unitResId = R.string.months;
            }
            plans.add(planItem);
            // Ids containing "premium" are queried as one-time products, all others as
            // subscriptions.
            if (planItem.productId.contains("premium")) {
                inAppQueries.add(QueryProductDetailsParams.Product.newBuilder().setProductId(planItem.productId).setProductType("inapp").build());
            } else {
                subsQueries.add(QueryProductDetailsParams.Product.newBuilder().setProductId(planItem.productId).setProductType("subs").build());
            }
        }
        discountSku = firebaseRemoteConfig.getString("sub_discount");
        // The discount id joins the subscription query so its details arrive with the plans.
        subsQueries.add(QueryProductDetailsParams.Product.newBuilder().setProductId(discountSku).setProductType("subs").build());
        plansView = findViewById(R.id.plans_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Plans scroll horizontally and settle with the nearest item centred.
        final SnapHelper snapHelper = new CenterSnapHelper();
        plansView.setLayoutManager(layoutManager);
        plansView.setHasFixedSize(true);
        snapHelper.attachToRecyclerView(plansView);
        findViewById(R.id.subscribe_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnalyticsTracker.logEventWithLabel(PremiumActivity.class.getSimpleName(), "BACK");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries run on every resume, so each return to the screen refreshes prices and rebuilds
        // the adapter.
        queryProductDetails();
    }
}
