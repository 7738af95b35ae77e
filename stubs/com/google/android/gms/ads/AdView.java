// Stand-in for the ad service's banner: a plain View that a layout inflates; loadAd only logs, nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A plain View here, whereas the library's AdView is a ViewGroup that holds the ad.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner loadAd");
	}
}
