/*
 * Stand-in for the analytics service's tracker. No hit leaves the device: each one is logged under
 * the tag "Tracker".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String trackingId;

	public Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String screen) {
		Log.i("Tracker", trackingId + " view " + screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
	}
}
