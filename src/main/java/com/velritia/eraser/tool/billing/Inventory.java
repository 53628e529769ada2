package com.velritia.eraser.tool.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * What the billing client reports the user owns: the one-time product and active subscriptions.
 */
public class Inventory {

    public static final String ONE_TIME = "com.velritia.eraser.tool.one_time";

    private final List<Purchase> purchases = new ArrayList<>();
    private BillingClient billingClient;

    /**
     * The one-time product makes the user Pro. Otherwise any subscription does.
     */
    public synchronized boolean isPro() {
        for (Purchase purchase : purchases) {
            if (ONE_TIME.equals(purchase.getSku())) {
                return true;
            }
        }
        // Called while holding this lock. Java locks are re-entrant, so the synchronized
        // getActiveSubscription does not block here.
        return isSubscribe();
    }

    public boolean isSubscribe() {
        return getActiveSubscription() != null;
    }

    // Every product other than the one-time id is a subscription, as in MainActivity.buyPremium.
    public synchronized Purchase getActiveSubscription() {
        // Returns the first match. With several subscriptions this follows the list order of the
        // last query and later adds.
        for (Purchase purchase : purchases) {
            if (!ONE_TIME.equals(purchase.getSku())) {
                return purchase;
            }
        }
        return null;
    }

    // Purchases belong to the store account, so after an account change they are read again.
    public void updateOldAccount() {
        // Does nothing until query has run once and stored a client.
        if (billingClient != null) {
            query(billingClient);
        }
    }

    void query(BillingClient client) {
        billingClient = client;
        // Collected locally, so the shared list is replaced only when both queries succeed. An
        // INAPP result is thrown away if SUBS then fails.
        List<Purchase> owned = new ArrayList<>();
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = client.queryPurchases(type);
            // A failed query keeps what was known before.
            if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
                return;
            }
            owned.addAll(result.getPurchasesList());
        }
        // Only the swap is locked, so callers of isPro are not blocked while the queries run.
        synchronized (this) {
            purchases.clear();
            purchases.addAll(owned);
        }
    }

    synchronized void add(Purchase purchase) {
        // There is no duplicate check, so a purchase can appear twice until the next query
        // replaces the list. The lookups above need only one match.
        purchases.add(purchase);
    }
}
