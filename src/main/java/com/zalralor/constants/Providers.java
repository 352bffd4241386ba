package com.zalralor.constants;

import java.util.Arrays;
import java.util.List;

/**
 * The social services the app knows, by the lowercase key the config lists them under, in the order the
 * share and check-in choices show them.
 */
public final class Providers {
	public static final List<String> SHARE_SERVICES = Arrays.asList("facebook", "twitter", "weibo", "renren");
	public static final List<String> CHECKIN_SERVICES = Arrays.asList("foursquare", "facebook", "renren");

	private Providers() {}
}
