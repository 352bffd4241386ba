package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;

/**
 * Base for plain screens: the shared context, configuration, handler and extras, and empty data
 * callbacks for subclasses to override.
 */
public abstract class AbstractActivity extends Activity implements OnDataReadyListener {
	protected Context context;
	protected ConfigurationManager confMan;
	protected Handler handler = new Handler();
	protected Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.set(getApplicationContext());
		context = AppContext.get();
		extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		// The launcher activity builds the configuration itself, after its splash.
		if (!getClass().getSimpleName().equals(AppSections.MAIN)) {
			initConfig();
		}
	}

	protected void initConfig() {
		confMan = ConfigurationManager.getConfig(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.setCurrentActivity(this);
	}

	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	@Override public void onDataReady(Object data) {}
	@Override public void onDataReady(Object data, String section) {}
	@Override public void onDataReady(Object data, String section, Object id) {}
	@Override public void onDataError(Exception e) {}
	@Override public void onDataError(Exception e, String section) {}
	@Override public void onDataError(Exception e, String section, Object id) {}
}
