/*
 * Data for one plan row: product, details, resource ids and display price.
 */
package com.draterel.billing;

import com.android.billingclient.api.ProductDetails;

public class PlanItem {
    String productId;
    ProductDetails productDetails;
    int titleResId;
    int unitResId;
    String price;
    String periodLabel;
}
