// Stand-in for Google Play Billing Library's ProductDetails (the product id and its one-time price, if known).
package com.android.billingclient.api;

public final class ProductDetails {
	private final String productId;
	private final OneTimePurchaseOfferDetails offer;

	ProductDetails(String productId, OneTimePurchaseOfferDetails offer) {
		this.productId = productId;
		this.offer = offer;
	}

	public String getProductId() {
		return productId;
	}

	/** Null here unless a test gave the product a price (BillingClient.setPrice). */
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final long priceAmountMicros;
		private final String priceCurrencyCode;

		OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
			this.priceAmountMicros = priceAmountMicros;
			this.priceCurrencyCode = priceCurrencyCode;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}
	}
}
