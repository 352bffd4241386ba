package com.zalralor.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the backend sends them ("yyyy-MM-dd HH:mm:ss") and the short "time ago" texts the lists show.
 */
public final class DateUtil {
	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The event time in milliseconds, or null when the text is empty or not a date.
	 */
	public static Long getEventTime(String timestamp) {
		if (Utils.isEmpty(timestamp)) {
			return null;
		}
		try {
			// A new format per call, as SimpleDateFormat is not thread-safe; parsed in the
			// device's time zone, with the US locale so digits and names don't vary.
			return new SimpleDateFormat(FORMAT, Locale.US).parse(timestamp).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * An expiry of 0 never expires; any other is past once the clock passes it.
	 */
	public static boolean hasExpired(Long expTimestamp) {
		return expTimestamp != 0 && expTimestamp < System.currentTimeMillis();
	}

	/**
	 * "just now", "5 minutes ago", "3 hours ago", "2 days ago", then the date itself after a month. A text
	 * that is not a date is returned as it is.
	 */
	public static String getTimeElapsed(String timestamp) {
		Long time = getEventTime(timestamp);
		if (time == null) {
			return timestamp == null ? "" : timestamp;
		}
		// Whole minutes, rounded down; a time in the future gives a negative count and so "just
		// now".
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "just now";
		} else if (minutes < 60) {
			return plural(minutes, "minute");
		} else if (minutes < 60 * 24) {
			return plural(minutes / 60, "hour");
		} else if (minutes < 60 * 24 * 31) {
			return plural(minutes / (60 * 24), "day");
		}
		return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(time));
	}

	private static String plural(long n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s") + " ago";
	}

	private DateUtil() {}
}
