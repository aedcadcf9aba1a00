// Stand-in for Google Play Billing Library's BillingClient: a store that answers every purchase as not completed unless a test says paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers at once, on the caller's thread. It describes every product it is asked about (with a
 * one-time price only where a test set one), and the purchase flow ends USER_CANCELED unless a
 * test called setPaid(true). Bought products stay owned, as on the store's side, until consumed.
 */
public class BillingClient {
	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface ProductType {
		String INAPP = "inapp";
	}

	private static boolean paid;
	private static int orders;
	private static final Map<String, ProductDetails.OneTimePurchaseOfferDetails> prices = new HashMap<String, ProductDetails.OneTimePurchaseOfferDetails>();
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(ok());
	}

	public void endConnection() {
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> list = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.productList)
			list.add(new ProductDetails(product.productId, prices.get(product.productId)));
		responseListener.onProductDetailsResponse(ok(), list);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
		if (ownedPurchase(productId) != null) {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
		} else if (!paid) {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
		} else {
			orders++;
			Purchase purchase = new Purchase("GPA.STAND-IN-" + orders, productId, "token-" + orders);
			owned.add(purchase);
			List<Purchase> purchases = new ArrayList<Purchase>();
			purchases.add(purchase);
			listener.onPurchasesUpdated(ok(), purchases);
		}
		return ok();
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		Purchase purchase = purchaseWithToken(params.purchaseToken);
		if (purchase == null) {
			responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."), params.purchaseToken);
			return;
		}
		owned.remove(purchase);
		responseListener.onConsumeResponse(ok(), params.purchaseToken);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		Purchase purchase = purchaseWithToken(params.purchaseToken);
		if (purchase == null) {
			responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."));
			return;
		}
		purchase.acknowledged = true;
		responseListener.onAcknowledgePurchaseResponse(ok());
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		responseListener.onQueryPurchasesResponse(ok(), new ArrayList<Purchase>(owned));
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	private static Purchase ownedPurchase(String productId) {
		for (Purchase purchase : owned)
			if (purchase.getProducts().contains(productId))
				return purchase;
		return null;
	}

	private static Purchase purchaseWithToken(String purchaseToken) {
		for (Purchase purchase : owned)
			if (purchase.getPurchaseToken().equals(purchaseToken))
				return purchase;
		return null;
	}

	// ---- test hooks ----

	/** true: the next purchase flows complete (paid); false (the default): they end USER_CANCELED. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Gives a product a one-time price, which product details report from then on. */
	public static void setPrice(String productId, long priceAmountMicros, String priceCurrencyCode) {
		prices.put(productId, new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode));
	}

	/** Back to the default store: unpaid, no prices, nothing owned. */
	public static void reset() {
		paid = false;
		orders = 0;
		prices.clear();
		owned.clear();
	}
}
