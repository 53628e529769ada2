// Stand-in for the Play Billing client: billing is always unavailable here, so nothing is bought or restored; only a test may hand in a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public interface BillingResponse {
		int OK = 0;
		int BILLING_UNAVAILABLE = 3;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static PurchasesUpdatedListener lastListener;

	private BillingClient(PurchasesUpdatedListener listener) {
		lastListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener) {
		// Setup fails at once here, unlike Play Billing, which connects to the store and reports
		// later.
		listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		return new Purchase.PurchasesResult(BillingResponse.BILLING_UNAVAILABLE, Collections.<Purchase>emptyList());
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		return BillingResponse.BILLING_UNAVAILABLE;
	}

	/** For tests only: hands a purchase to the listener of the last client built, as the store would. */
	public static void deliverTestPurchase(Purchase purchase) {
		lastListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
	}
}
