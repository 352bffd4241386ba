package com.zalralor.browserscanner;

/**
 * What a scanner app read: the code's contents, or null when the scan was cancelled.
 */
public final class IntentResult {
	private final String contents;

	/**
	 * Package-private, so results are made in this package, as parseActivityResult does.
	 */
	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
