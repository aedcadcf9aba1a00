package com.evrofen.sushifever;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sells the shop's products through Google Play billing. GameScreen's codes 0-3 are the coin
 * products and 4-7 the gem products, which are consumed once credited; 101 and 102 are the two
 * special packs, which stay owned, unlock their slot and remove ads.
 * A completed purchase is credited to the counters and put in GameState.pendingReward, which GameScreen
 * shows as the reward popup (a pack as 30015 or 80030: its gems plus its coins). A purchase that
 * is not completed changes nothing.
 */
public class BillingHelper implements PurchasesUpdatedListener {
	/** Store product ids (placeholders for the store listing), in shop order: coins, gems, packs. */
	static final String[] PRODUCTS = {"coins0", "coins1", "coins2", "coins3",
			"gems0", "gems1", "gems2", "gems3", "pack0", "pack1"};
	/** What each product gives. GameScreen draws 20,000/45,000/120,000 coins and 10/22/60 gems
	 * with their own images and any other amount with the fourth. */
	static final int[] COINS = {20000, 45000, 120000, 300000, 0, 0, 0, 0, 30000, 80000};
	static final int[] GEMS = {0, 0, 0, 0, 10, 22, 60, 150, 15, 30};
	static final int FIRST_GEMS = 4;
	static final int FIRST_PACK = 8;

	/** Currency code of the store's prices, for the purchase hit; null until the store names one. */
	public String priceCurrency;
	private final AndroidLauncher activity;
	private final BillingClient billingClient;
	private final Map<String, ProductDetails> productDetails = new ConcurrentHashMap<String, ProductDetails>();
	private final float[] prices = new float[PRODUCTS.length];

	public BillingHelper(AndroidLauncher activity) {
		this.activity = activity;
		billingClient = BillingClient.newBuilder(activity).setListener(this)
				.enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					queryProducts();
					restorePurchases();
				} else {
					report(result, "billing setup failed");
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * code: 0-3 coins, 4-7 gems, 101-102 packs, as GameScreen's shop sends them.
	 */
	public void purchase(int code) {
		final int product = code >= 101 ? code - 101 + FIRST_PACK : code;
		activity.trackGameEvent(7, COINS[product] + GEMS[product], code);
		final ProductDetails details = productDetails.get(PRODUCTS[product]);
		if (details == null) {
			report(null, PRODUCTS[product] + " is not offered");
			return;
		}
		// The store's purchase screen is opened from the UI thread; the shop calls from the game's.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<BillingFlowParams.ProductDetailsParams> params = Collections.singletonList(
						BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
				billingClient.launchBillingFlow(activity,
						BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			report(result, "purchase not completed");
			return;
		}
		for (Purchase purchase : purchases)
			handlePurchase(purchase);
	}

	/**
	 * Coins and gems are credited once the store has consumed them. A pack unlocks its slot and
	 * removes ads whenever it is owned, and is credited only when first acknowledged, so the
	 * owned packs listed at every start do not pay again.
	 */
	private void handlePurchase(final Purchase purchase) {
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
			return;
		final int product = indexOf(purchase.getProducts().get(0));
		if (product < 0)
			return;
		if (product >= FIRST_PACK) {
			GameState.slotsUnlocked[product - FIRST_PACK] = true;
			GameState.adsRemoved = true;
			if (!purchase.isAcknowledged()) {
				billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken()).build(),
						new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult result) {
								if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
									credit(product, purchase);
								else
									report(result, "acknowledge failed");
							}
						});
			}
		} else {
			billingClient.consumeAsync(ConsumeParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken()).build(),
					new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult result, String purchaseToken) {
							if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
								credit(product, purchase);
							else
								report(result, "consume failed");
						}
					});
		}
	}

	private void credit(int product, Purchase purchase) {
		GameState.addPurchasedCoins(COINS[product]);
		GameState.addPurchasedDiamonds(GEMS[product]);
		GameState.pendingReward = COINS[product] + GEMS[product];
		String category = product >= FIRST_PACK ? "Extra" : product >= FIRST_GEMS ? "Gems" : "Coins";
		activity.trackPurchase(purchase.getOrderId(), PRODUCTS[product], category, prices[product]);
		activity.trackLevelEvent(product >= FIRST_PACK ? 7 : product >= FIRST_GEMS ? 6 : 5,
				GameState.pendingReward, PRODUCTS[product]);
		Log.d("Billing", "purchased " + PRODUCTS[product] + " " + purchase.getOrderId());
	}

	/**
	 * The store's prices go where the shop reads them: GameState.prices (and regularPrices, the price
	 * before a discount, which the store does not know) and the currency code in currencyCode.
	 */
	private void queryProducts() {
		List<QueryProductDetailsParams.Product> list = new ArrayList<QueryProductDetailsParams.Product>();
		for (String id : PRODUCTS)
			list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
					.setProductType(BillingClient.ProductType.INAPP).build());
		billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(),
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult result, List<ProductDetails> detailsList) {
						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							report(result, "product query failed");
							return;
						}
						for (ProductDetails details : detailsList) {
							int product = indexOf(details.getProductId());
							if (product < 0)
								continue;
							productDetails.put(details.getProductId(), details);
							if (product >= FIRST_PACK)
								GameState.specialOfferEnabled = true;
							ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
							if (offer != null) {
								prices[product] = offer.getPriceAmountMicros() / 1000000f;
								GameState.prices[product] = prices[product];
								GameState.regularPrices[product] = prices[product];
								priceCurrency = offer.getPriceCurrencyCode();
								GameState.currencyCode = priceCurrency;
							}
						}
					}
				});
	}

	/** Owned purchases: packs bought before, and anything bought but not yet credited. */
	private void restorePurchases() {
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							report(result, "purchase query failed");
							return;
						}
						for (Purchase purchase : purchases)
							handlePurchase(purchase);
					}
				});
	}

	private static int indexOf(String productId) {
		for (int i = 0; i < PRODUCTS.length; i++)
			if (PRODUCTS[i].equals(productId))
				return i;
		return -1;
	}

	private static void report(BillingResult result, String what) {
		com.evrofen.sushifever.error.BillingResult outcome = result != null
				? new com.evrofen.sushifever.error.BillingResult(result.getResponseCode(), what + ": " + result.getDebugMessage())
				: new com.evrofen.sushifever.error.BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, what);
		Log.d("Billing", outcome.getMessage());
	}

	/** Play billing answers through its listener, so no activity result is the helper's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		billingClient.endConnection();
	}
}
