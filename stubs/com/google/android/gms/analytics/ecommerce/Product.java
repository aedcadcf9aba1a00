// Stand-in for Google Analytics v4's ecommerce Product (id, name, price, quantity).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
	private final Map<String, String> fields = new HashMap<String, String>();

	public Product setId(String id) {
		fields.put("id", id);
		return this;
	}

	public Product setName(String name) {
		fields.put("nm", name);
		return this;
	}

	public Product setPrice(double price) {
		fields.put("pr", String.valueOf(price));
		return this;
	}

	public Product setQuantity(int quantity) {
		fields.put("qt", String.valueOf(quantity));
		return this;
	}

	/** The fields under the hit's product prefix, e.g. &pr1id. */
	public Map<String, String> build(String prefix) {
		Map<String, String> hit = new HashMap<String, String>();
		for (Map.Entry<String, String> e : fields.entrySet())
			hit.put(prefix + e.getKey(), e.getValue());
		return hit;
	}
}
