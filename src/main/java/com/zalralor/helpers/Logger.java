package com.zalralor.helpers;

import android.util.Log;

/**
 * The app's log, through android.util.Log. A null message is logged as "null".
 */
public final class Logger {
	public static void logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logi(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logv(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	private Logger() {}
}
