package com.zalralor.events;

/**
 * An OnDataReadyListener that ignores everything; subclasses override what they need.
 */
public class OnDataReadyAdapter implements OnDataReadyListener {
	@Override public void onDataReady(Object data) {}
	@Override public void onDataReady(Object data, String section) {}
	@Override public void onDataReady(Object data, String section, Object id) {}
	@Override public void onDataError(Exception e) {}
	@Override public void onDataError(Exception e, String section) {}
	@Override public void onDataError(Exception e, String section, Object id) {}
}
