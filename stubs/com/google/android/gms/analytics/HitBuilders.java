// Stand-in for Google Analytics v4's HitBuilders: each builder collects the fields it was given into a map.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each builder keeps its fields in a map, and build copies them, adds the product action's fields,
 * then each product's fields under the prefix &pr1, &pr2 and so on, in the order the products were
 * added; the event, screen-view and exception builders preset &t.
 */
public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> fields = new HashMap<String, String>();
		private final List<Product> products = new ArrayList<Product>();
		private ProductAction productAction;

		@SuppressWarnings("unchecked")
		public final T set(String key, String value) {
			fields.put(key, value);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T addProduct(Product product) {
			products.add(product);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setProductAction(ProductAction action) {
			productAction = action;
			return (T) this;
		}

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>(fields);
			if (productAction != null)
				hit.putAll(productAction.build());
			for (int i = 0; i < products.size(); i++)
				hit.putAll(products.get(i).build("&pr" + (i + 1)));
			return hit;
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() {
			set("&t", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return set("&exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("&exf", fatal ? "1" : "0");
		}
	}
}
