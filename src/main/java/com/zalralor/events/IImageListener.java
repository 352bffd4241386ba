package com.zalralor.events;

public interface IImageListener {
	void handleEvent(ImageEvent event);
}
