// Stand-in for Google Analytics v4's Tracker: a hit is the map of its fields; send logs it and keeps the last hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields set on the tracker (&tid, &uid, &cd, &cu ...) go into every hit it sends, under the
 * hit's own fields. There is no server: send logs the hit with tag "GAv4" and keeps it.
 */
public class Tracker {
	public static final int KEPT_HITS = 50;

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> lastHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.d("GAv4", "hit " + hit);
		synchronized (lastHits) {
			lastHits.add(hit);
			if (lastHits.size() > KEPT_HITS)
				lastHits.remove(0);
		}
	}

	/** Test hook: the last hits sent, oldest first. */
	public List<Map<String, String>> getLastHits() {
		synchronized (lastHits) {
			return new ArrayList<Map<String, String>>(lastHits);
		}
	}
}
