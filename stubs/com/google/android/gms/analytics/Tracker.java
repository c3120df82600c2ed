// Stand-in for a Google Analytics tracker: each hit, with the screen it was sent from, waits in hits.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
	public final String trackingId;
	public final List<Map<String, String>> hits = new ArrayList<>();
	public final List<Map<String, String>> dispatched = new ArrayList<>();
	private String screenName;

	Tracker(String trackingId) { this.trackingId = trackingId; }

	public void setScreenName(String screenName) { this.screenName = screenName; }

	public void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<>(hit);
		kept.put("screen", screenName);
		hits.add(kept);
	}
}
