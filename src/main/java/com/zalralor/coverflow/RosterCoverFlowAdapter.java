package com.zalralor.coverflow;

import android.content.Context;

/**
 * The roster's cover flow: each athlete's headshot.
 */
public class RosterCoverFlowAdapter extends SimpleCoverFlowAdapter {

	public RosterCoverFlowAdapter(Context context) {
		super(context, "headshot");
	}
}
