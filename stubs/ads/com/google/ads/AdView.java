// Stand-in for the ad service's banner view (ad services are not rebuilt here): a View that shows
// nothing, with only the members Settings calls.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Fetches and shows nothing here, unlike the service's view, which requests an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
