// Stand-in for the ad service's interstitial: loadAd and show only log, nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Logs even when no unit ID was set, whereas the library's loadAd throws if the ad unit ID is
	 * unset.
	 */
	public void loadAd(AdRequest request) {
		Log.i("Ads", "interstitial loadAd " + adUnitId);
	}

	public void show() {
		Log.i("Ads", "interstitial show " + adUnitId);
	}
}
