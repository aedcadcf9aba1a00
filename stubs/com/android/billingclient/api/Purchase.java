// Stand-in for Google Play Billing Library's Purchase (order id, product, token, state, acknowledged).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	public @interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String orderId;
	private final String productId;
	private final String purchaseToken;
	boolean acknowledged;

	Purchase(String orderId, String productId, String purchaseToken) {
		this.orderId = orderId;
		this.productId = productId;
		this.purchaseToken = purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	/**
	 * Always PURCHASED in this stub, whereas the library's Purchase can also report PENDING or
	 * UNSPECIFIED_STATE.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
