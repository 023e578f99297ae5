package com.draterel.billing;

import com.android.billingclient.api.f_2;

public class PlanItem{
    String sku;
    f_2 productDetails;
    int titleRes;
    int descriptionRes;
    String price;
    String period;
}
