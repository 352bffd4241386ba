package com.zalralor.events;

/**
 * Receives what DataAccess loaded, on the UI thread. The two- and three-argument forms carry the
 * section name and the caller's id for callers that share one listener between several requests.
 */
public interface OnDataReadyListener {
	void onDataReady(Object data);

	void onDataReady(Object data, String section);

	void onDataReady(Object data, String section, Object id);

	void onDataError(Exception e);

	void onDataError(Exception e, String section);

	void onDataError(Exception e, String section, Object id);
}
