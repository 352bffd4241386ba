package com.zalralor.browserscanner;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when its error dialog is answered or cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling (back, or touching outside) finishes just as any button does.
		activity.finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
