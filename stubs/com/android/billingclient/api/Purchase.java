// Stand-in for a Play Billing purchase: the store's JSON receipt, whose productId is the sku.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

	public static class PurchasesResult {
		private final int responseCode;
		private final List<Purchase> purchases;

		PurchasesResult(int responseCode, List<Purchase> purchases) {
			this.responseCode = responseCode;
			this.purchases = purchases;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public List<Purchase> getPurchasesList() {
			return purchases;
		}
	}

	private final String originalJson;
	private final String sku;

	/**
	 * Takes only the JSON and no signature, unlike Play Billing's Purchase(json, signature).
	 */
	public Purchase(String originalJson) throws JSONException {
		this.originalJson = originalJson;
		this.sku = new JSONObject(originalJson).getString("productId");
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
