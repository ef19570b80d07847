/*
 * Stand-in for the ad network's full-screen (interstitial) ad. No ad service is reached: show()
 * only logs that the ad showed, under the tag "InterstitialAd".
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
	private final Activity activity;
	private final String adUnitId;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	/**
	 * Needs no earlier load, unlike the SDK's interstitial.
	 */
	public void show() {
		Log.i("InterstitialAd", "shown " + adUnitId + " over " + activity.getLocalClassName());
	}
}
