/*
 * Stand-in for the InMobi ad SDK, which no registry serves: an interstitial that has no network to
 * ask, so it reports at once that its (empty) ad has loaded, and shows nothing.
 */
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMAdInterstitial {

	private IMAdInterstitialListener listener;

	public IMAdInterstitial(Activity activity, String appId) {
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		if (listener != null) {
			listener.onAdRequestLoaded(this);
		}
	}

	/** Shows nothing: there is no ad. */
	public void show() {
	}
}
