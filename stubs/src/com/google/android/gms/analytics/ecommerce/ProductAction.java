/*
 * Stand-in for play-services-analytics' ecommerce ProductAction (see ../GoogleAnalytics.java):
 * holds the fields the app sets, shown in the logged hit.
 */
package com.google.android.gms.analytics.ecommerce;

/**
 * The action is fixed at construction; setters store the transaction fields for toString, where
 * unset ones print as null.
 */
public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final String action;
    private String transactionId, transactionAffiliation;
    private Double transactionRevenue;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public ProductAction setTransactionAffiliation(String transactionAffiliation) {
        this.transactionAffiliation = transactionAffiliation;
        return this;
    }

    public ProductAction setTransactionRevenue(double transactionRevenue) {
        this.transactionRevenue = transactionRevenue;
        return this;
    }

    @Override
    public String toString() {
        return "ProductAction{action=" + action + ", transactionId=" + transactionId + ", affiliation=" + transactionAffiliation + ", revenue=" + transactionRevenue + "}";
    }
}
