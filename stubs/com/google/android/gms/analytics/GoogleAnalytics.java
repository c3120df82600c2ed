// Stand-in for Google Analytics: one instance an application; its trackers keep their hits on the device
// until dispatchLocalHits moves them to the tracker's dispatched list. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context application;
	private final List<Tracker> trackers = new ArrayList<>();

	private GoogleAnalytics(Context application) { this.application = application; }

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null || instance.application != context.getApplicationContext())
			instance = new GoogleAnalytics(context.getApplicationContext());
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker(trackingId);
		trackers.add(tracker);
		return tracker;
	}

	public List<Tracker> getTrackers() { return trackers; }

	/**
	 * Moves hits to each tracker's dispatched list; Google Analytics' dispatchLocalHits sends them
	 * to its servers instead.
	 */
	public void dispatchLocalHits() {
		for (Tracker tracker : trackers) {
			tracker.dispatched.addAll(tracker.hits);
			tracker.hits.clear();
		}
	}
}
