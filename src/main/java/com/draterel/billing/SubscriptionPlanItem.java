package com.draterel.billing;

public class SubscriptionPlanItem extends PlanItem{
    String originalPrice;
    String savingsText;
}
