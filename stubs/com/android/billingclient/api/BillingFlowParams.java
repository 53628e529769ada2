// Stand-in for the Play Billing purchase-flow request: the product id and its type.
package com.android.billingclient.api;

public class BillingFlowParams {

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSku(String sku) {
			params.sku = sku;
			return this;
		}

		public Builder setType(String type) {
			params.type = type;
			return this;
		}

		/**
		 * Every build returns the same object, unlike Play Billing, which makes a new one.
		 */
		public BillingFlowParams build() {
			return params;
		}
	}

	private String sku;
	private String type;

	public static Builder newBuilder() {
		return new Builder();
	}
}
