package com.zalralor.helpers;

/**
 * The data key a K_* string resource names.
 */
public final class Keys {
	public static String get(int resId) {
		// Needs AppContext set first; otherwise get() is null and this throws.
		return AppContext.get().getString(resId);
	}

	private Keys() {}
}
