/*
 * Stand-in for the ad library's banner size (see README, "Stand-ins"). No ad service is rebuilt.
 */
package com.google.ads;

public final class AdSize {
	/**
	 * Unlike the library's banner size, this one carries no width or height.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
