package com.zalralor.browserscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.actionbarsherlock.R;

/**
 * Scans a QR code through a scanner app, asked by intent; its answer comes back to the activity's
 * onActivityResult, where parseActivityResult reads it. With no scanner app installed, the user is
 * offered to install one.
 */
public final class IntentIntegrator {
	/**
	 * The request code the scan answers under. parseActivityResult reads only results carrying it.
	 */
	public static final int REQUEST_CODE = 0x0ba7c0de;
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";

	public static void initiateQRCodeScan(Context context, final Activity activity) {
		Intent intent = new Intent(ACTION_SCAN);
		// Limits the scanner to QR codes.
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.qr_install_title)
					.setMessage(R.string.qr_install_message)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Opens the scanner's store page. With no store app, the dialog
								// just closes.
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + SCANNER_PACKAGE)));
							} catch (ActivityNotFoundException none) {
								dialog.dismiss();
							}
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
		}
	}

	/** The scan's result for our request code (contents null when cancelled), else null. */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		// A cancel, another result code or a missing intent gives a result with null contents, not
		// null.
		return new IntentResult(resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra("SCAN_RESULT") : null);
	}

	private IntentIntegrator() {}
}
