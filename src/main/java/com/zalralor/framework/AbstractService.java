package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;

/**
 * Base for the app's services: the shared context, configuration and a handler on the main thread,
 * and empty data callbacks for subclasses to override.
 */
public abstract class AbstractService extends Service implements OnDataReadyListener {
	protected Context context;
	protected ConfigurationManager confMan;
	protected Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before it is read back, so the shared context exists even when the service starts
		// without any activity.
		AppContext.set(getApplicationContext());
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		// Created in onCreate, which runs on the main thread, so posts land there.
		handler = new Handler();
	}

	@Override public void onDataReady(Object data) {}
	@Override public void onDataReady(Object data, String section) {}
	/**
	 * Empty defaults, so a subclass overrides only the callbacks it needs.
	 */
	@Override public void onDataReady(Object data, String section, Object id) {}
	@Override public void onDataError(Exception e) {}
	@Override public void onDataError(Exception e, String section) {}
	@Override public void onDataError(Exception e, String section, Object id) {}
}
