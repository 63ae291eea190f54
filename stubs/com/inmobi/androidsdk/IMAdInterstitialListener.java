/*
 * Stand-in for the InMobi ad SDK, which no registry serves: the callbacks of an interstitial.
 */
package com.inmobi.androidsdk;

public interface IMAdInterstitialListener {

	void onAdRequestFailed(IMAdInterstitial ad, IMAdRequest.ErrorCode errorCode);

	void onAdRequestLoaded(IMAdInterstitial ad);

	void onShowAdScreen(IMAdInterstitial ad);

	void onDismissAdScreen(IMAdInterstitial ad);

	void onLeaveApplication(IMAdInterstitial ad);
}
