/*
 * Stand-in for the InMobi ad SDK, which no registry serves: a banner that has no network to ask,
 * so it stays a plain grey box at the size the app gives it.
 */
package com.inmobi.androidsdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

public class IMAdView extends LinearLayout {

	public IMAdView(Context context, int adSizeCode, String appId) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	/** No network to ask: the banner stays the plain box it is. */
	public void loadNewAd() {
	}
}
