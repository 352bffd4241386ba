/*
 * Tells whether the device runs at least the named Android release by comparing SDK_INT with that
 * release's version code.
 */
package com.zalralor.helpers;

import android.os.Build;

public final class Versions {
	public static boolean minFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean minHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private Versions() {}
}
