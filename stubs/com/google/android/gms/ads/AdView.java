// Stand-in for the ad service's banner view, which can't be had here: a plain View that shows
// nothing but itself and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Empty here, so nothing is ever fetched or shown; the library's loadAd requests an ad and
	 * displays it in the view.
	 */
	public void loadAd(AdRequest request) {
	}

	/**
	 * Empty here, while the library's destroy releases the view's ad resources.
	 */
	public void destroy() {
	}
}
