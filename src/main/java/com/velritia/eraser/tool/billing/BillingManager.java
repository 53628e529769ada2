/*
 * Wraps the billing client's lifecycle. initInventory builds the client with this object as
 * purchase listener and starts the connection. The setup callback fills the shared Inventory and
 * then reports that init is finished. Later purchases are added to the Inventory on the calling
 * thread and passed on to the listener through a main-looper Handler. buyProduct uses the client
 * that initInventory creates, so initInventory has to run first.
 */
package com.velritia.eraser.tool.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.List;

import us.quasatro.utils.L;

/**
 * Connects the billing client, fills the app's Inventory and reports to the listener on the UI
 * thread: init finished exactly once (also when billing is unavailable), then each purchase.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    public interface BillingManagerListener {
        void onInventoryInitFinished();
        void onPurchasesUpdated(Purchase purchase);
    }

    private final BillingManagerListener listener;
    /**
     * Bound to the main looper, so both listener callbacks run on the UI thread whatever thread
     * the billing client calls from.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private BillingClient billingClient;
    /**
     * Read and written only inside runnables posted to uiHandler, so the once-only check needs no
     * lock.
     */
    private boolean initReported;

    public BillingManager(BillingManagerListener listener) {
        this.listener = listener;
    }

    public void initInventory(Activity activity) {
        // Built from the application context, so the client does not hold the activity passed in.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).build();
        billingClient.startConnection(this);
    }

    public void buyProduct(Activity activity, String productId, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productId).setType(skuType).build();
        int response = billingClient.launchBillingFlow(activity, params);
        // A launch that fails is only logged. The listener gets no call, so the UI sees no
        // purchase event.
        if (response != BillingClient.BillingResponse.OK) {
            L.e("Billing flow for " + productId + " not started: " + response);
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            // The inventory is queried before init is reported, so the listener's init callback
            // runs after the owned purchases are loaded.
            QuasatroApplication.get().getInventory().query(billingClient);
        } else {
            L.e("Billing setup failed: " + responseCode);
        }
        reportInitFinished();
    }

    @Override
    public void onBillingServiceDisconnected() {
        L.e("Billing service disconnected");
        // A disconnect before setup also ends start-up. Any later report is dropped by the
        // initReported flag.
        reportInitFinished();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Covers a cancel or an error code as well as OK with no list. In these cases nothing
        // reaches the inventory or the listener.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
            L.i("No purchase: " + responseCode);
            return;
        }
        for (final Purchase purchase : purchases) {
            QuasatroApplication.get().getInventory().add(purchase);
            // Posted one by one, so the listener gets one call per purchase, in list order.
            uiHandler.post(() -> listener.onPurchasesUpdated(purchase));
        }
    }

    // Start-up waits for this call, so it runs once whatever the billing client answers.
    private void reportInitFinished() {
        uiHandler.post(() -> {
            if (!initReported) {
                initReported = true;
                listener.onInventoryInitFinished();
            }
        });
    }
}
