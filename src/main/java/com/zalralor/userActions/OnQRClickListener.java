/*
 * Starts the QRLaunch activity from the current activity whenever this action is executed.
 */
package com.zalralor.userActions;

import android.content.Intent;

import com.zalralor.app_1261.QRLaunch;
import com.zalralor.helpers.AppContext;

public class OnQRClickListener extends MoroActionListener {

	public OnQRClickListener() {
	}

	@Override
	public void execute() {
		Intent intent = new Intent(AppContext.get(), QRLaunch.class);
		AppContext.currentActivity().startActivity(intent);
	}

}
