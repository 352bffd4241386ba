package com.zalralor.events;

/**
 * What happened to an image view's picture (its callers pass 1, "loaded").
 */
public class ImageEvent {
	public ImageEvent(int type) {
	}
}
