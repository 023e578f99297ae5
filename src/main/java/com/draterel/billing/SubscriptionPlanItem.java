package com.draterel.billing;

/**
 * Adds the struck-through price and savings label the adapter shows.
 */
public class SubscriptionPlanItem extends PlanItem {
    String discountPrice;
    String saveLabel;
}
