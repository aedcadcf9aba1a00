// Stand-in for Google Analytics v4's ecommerce ProductAction (the action, transaction id and revenue).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
	private final Map<String, String> fields = new HashMap<String, String>();

	public ProductAction(String action) {
		fields.put("&pa", action);
	}

	public ProductAction setTransactionId(String transactionId) {
		fields.put("&ti", transactionId);
		return this;
	}

	public ProductAction setTransactionRevenue(double revenue) {
		fields.put("&tr", String.valueOf(revenue));
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
