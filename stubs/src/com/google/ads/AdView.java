/*
 * Stand-in for the ad library's banner view (see README, "Stand-ins"): a plain, empty view in the banner's place.
 * It shows no ad and calls no ad service.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Activity activity, AdSize size, String publisherId) {
		// The size and publisher id are ignored here, unlike in the ad library.
		super(activity);
	}

	public void setAdListener(AdListener listener) {
	}
}
