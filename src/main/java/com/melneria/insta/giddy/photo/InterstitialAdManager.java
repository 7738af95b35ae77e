package com.melneria.insta.giddy.photo;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps one interstitial ad. The constructor builds a single request and starts loading the ad
 * unit named in resources. showAd displays the current ad and immediately reuses that request to
 * load the next one.
 */
public final class InterstitialAdManager {

	AdRequest adRequest;

	private InterstitialAd interstitialAd;

	public InterstitialAdManager(Context context) {

		adRequest = new AdRequest.Builder().build();
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context
				.getString(R.string.interstitial_ad_unit_id));
		interstitialAd.loadAd(adRequest);
	}

	public void showAd() {

		interstitialAd.show();
		interstitialAd.loadAd(adRequest);
	}

}
