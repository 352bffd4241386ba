package com.zalralor.events;

/**
 * What happened to an image view's picture; type 1 is "loaded".
 */
public class ImageEvent {
	private final int type;

	public ImageEvent(int type) {
		this.type = type;
	}
}
