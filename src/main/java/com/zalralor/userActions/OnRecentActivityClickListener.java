/*
 * Opens the RecentActivity screen from the current activity, with no extras and no network or
 * login checks.
 */
package com.zalralor.userActions;

import android.content.Intent;

import com.zalralor.app_1261.RecentActivity;
import com.zalralor.helpers.AppContext;

public class OnRecentActivityClickListener extends MoroActionListener {

	public OnRecentActivityClickListener() {
	}

	@Override
	public void execute() {
		Intent intent = new Intent(AppContext.get(), RecentActivity.class);
		AppContext.currentActivity().startActivity(intent);
	}
}
