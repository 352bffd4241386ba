package com.zalralor.constants;

/**
 * Names of the extras the screens hand each other, all under the application's own prefix.
 */
public final class IntentExtras {
	public static final String PREFIX = "com.zalralor.application.";

	public static String get(String key) {
		return PREFIX + key;
	}

	private IntentExtras() {}
}
